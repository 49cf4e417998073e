/*
 * Tests of the web page fragment. A drawer item built from iframe_label and iframe_url loads the
 * page into a WebView that stays invisible behind the main progress overlay until its
 * WebViewClient reports the page finished. Robolectric's WebView loads nothing, so finishLoading
 * stands in for the device by adding a history entry and calling onPageFinished. The other tests
 * cover an unparsable URL and restoring the page after the activity is recreated.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaginaWebTest {
    private static final String PAGINA = "https://radiouno.example.com/noticias";
    private final Anfitrion anfitrion = new Anfitrion();

    @After
    public void close() {
        anfitrion.close();
    }

    private static WebView webView(ActiPrincipal actividad) {
        // The fragment's root view is the WebView itself.
        return (WebView) actividad.getSupportFragmentManager().findFragmentByTag("FRAGMENTO_PRINCIPAL").getView();
    }

    // Lo que hace el WebView de un dispositivo al terminar de cargar la página
    private static void finishLoading(WebView web) {
        // The history entry is what lets the recreated WebView report the page's URL.
        shadowOf(web).pushEntryToHistory(PAGINA);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGINA);
    }

    private ActiPrincipal openPage() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno",
                "iframe_label", "Noticias", "iframe_url", PAGINA));
        anfitrion.select(R.id.nav_iframe);
        return actividad;
    }

    @Test
    public void theItemLoadsItsPageBehindTheOverlay() {
        ActiPrincipal actividad = openPage();
        WebView web = webView(actividad);
        assertEquals(PAGINA, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        View progreso = actividad.findViewById(R.id.contenedor_progreso_principal);
        assertEquals(View.VISIBLE, progreso.getVisibility());
        // Until the page finishes, the overlay covers it and the WebView is invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, web.getVisibility());

        finishLoading(web);
        assertEquals(View.GONE, progreso.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aBadUrlLoadsNothingAndHidesTheSpinner() {
        // A logo extra keeps the home spinner visible, so the test can see the web fragment hide
        // it.
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "logo", PAGINA + "/logo.png"));
        View rueda = actividad.findViewById(R.id.rueda_progreso_principal);
        assertEquals(View.VISIBLE, rueda.getVisibility());
        WebPageFragment pagina = new WebPageFragment();
        Bundle argumentos = new Bundle();
        argumentos.putString("URL_PAGINA", "no es url");
        pagina.setArguments(argumentos);
        actividad.getSupportFragmentManager().beginTransaction().replace(R.id.contenedor_fragmento, pagina).commitNow();
        // A null last URL means loadUrl was never called for the bad value.
        assertNull(shadowOf((WebView) pagina.getView()).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, rueda.getVisibility());
    }

    @Test
    public void rotationRestoresThePageWithoutLoadingItAgain() {
        ActiPrincipal actividad = openPage();
        finishLoading(webView(actividad));
        ActiPrincipal rotada = anfitrion.controlador.recreate().get();
        // Idling runs the work the recreated activity posts before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = webView(rotada);
        assertEquals(PAGINA, web.getUrl());
        // No client is set on the restored WebView, so no finish callback could hide the overlay.
        // Yet the page is visible and the overlay is gone, showing that the state was restored
        // rather than reloaded.
        assertNull(shadowOf(web).getWebViewClient());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, rotada.findViewById(R.id.contenedor_progreso_principal).getVisibility());
    }
}
