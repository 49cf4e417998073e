/*
 * Robolectric tests of the main activity. They check the toolbar title, the drawer menu built from
 * intent extras, which fragment holds the FRAGMENTO_PRINCIPAL tag after each selection, the home
 * logo loading behind the progress overlay, the info page, and the WhatsApp item that opens an
 * external chat. They also check the drawer lock, the drawer opening on first launch only, and
 * state kept across recreate. The helpers read the toolbar title, the current page fragment and
 * the drawer item titles. Each test gets its own Anfitrion, closed in @After, but preferences
 * written during a test persist across closeScreen within that test.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.koushikdutta.ion.Ion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    private final Anfitrion anfitrion = new Anfitrion();

    @After
    public void close() {
        anfitrion.close();
    }

    private static String title(ActiPrincipal actividad) {
        return ((Toolbar) actividad.findViewById(R.id.barra_herramientas)).getTitle().toString();
    }

    private static Fragment page(ActiPrincipal actividad) {
        return actividad.getSupportFragmentManager().findFragmentByTag("FRAGMENTO_PRINCIPAL");
    }

    /**
     * Collects titles in menu order, so comparing the whole list checks both which items exist and
     * their order.
     */
    private static List<String> menu(ActiPrincipal actividad) {
        Menu menu = ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu();
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titulos.add(menu.getItem(i).getTitle().toString());
        return titulos;
    }

    @Test
    public void startsWithTheSampleStation() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.sampleStation());
        // The toolbar shows the station title in upper case.
        assertEquals("RADIO EJEMPLO FM", title(actividad));
        assertEquals(List.of("ESCUCHAR", "CONTACTO", "PROGRAMAS GRABADOS", "NOTICIAS", "CONFIGURACIÓN", "INFORMACIÓN"), menu(actividad));
        assertTrue(page(actividad) instanceof HomeFragment);
    }

    @Test
    public void menuFromExtras() {
        // The second iframe has an unparsable URL and produces no item. The menu below has one
        // news entry, taken from the lowercase label "noticias" and shown upper-cased.
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno",
                "grabaciones", "true", "grabaciones_url", "https://radiouno.example.com/grabaciones.json",
                "iframe_label", "noticias", "iframe_url", "https://radiouno.example.com/noticias",
                "iframe2_label", "Eventos", "iframe2_url", "no es url",
                "facebook", "https://facebook.com/radiouno"));
        assertEquals("RADIO UNO", title(actividad));
        assertEquals("RADIO UNO", ((TextView) actividad.findViewById(R.id.titulo_repro)).getText().toString());
        assertEquals(List.of("ESCUCHAR", "CONTACTO", "PROGRAMAS GRABADOS", "NOTICIAS", "CONFIGURACIÓN", "INFORMACIÓN"), menu(actividad));

        NavigationView nv = actividad.findViewById(R.id.nav_view);
        View cabecera = nv.getHeaderView(0);
        // Social buttons without an extra are hidden. Facebook has one, and its click opens a view
        // intent for that link.
        assertEquals(View.GONE, cabecera.findViewById(R.id.btn_twitter).getVisibility());
        assertEquals(View.GONE, cabecera.findViewById(R.id.btn_instagram).getVisibility());
        cabecera.findViewById(R.id.btn_facebook).performClick();
        Intent abierto = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://facebook.com/radiouno", abierto.getDataString());
    }

    @Test
    public void navigationShowsThePageAndItsTitle() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "medio", "uno"));
        anfitrion.select(R.id.nav_config);
        assertTrue(page(actividad) instanceof ConfigFragment);
        assertEquals("CONFIGURACIÓN", title(actividad));

        // el ítem ya elegido solo cierra el menú
        Fragment config = page(actividad);
        anfitrion.select(R.id.nav_config);
        // Reselecting the current item keeps the same fragment instance instead of replacing it.
        assertSame(config, page(actividad));

        anfitrion.select(R.id.nav_contacto);
        assertTrue(page(actividad) instanceof ContactFragment);
        assertEquals("CONTACTO", title(actividad));

        // tocar la información del reproductor vuelve al inicio
        actividad.findViewById(R.id.contenedor_info_repro).performClick();
        // The click's navigation is posted, so the looper must idle before the page changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(actividad) instanceof HomeFragment);
        assertEquals("RADIO UNO", title(actividad));
    }

    @Test
    public void homeLoadsTheLogoBehindTheProgressOverlay() throws Exception {
        anfitrion.serve(Path.of("stubs/estacion/datos"));
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno",
                "logo", Anfitrion.SERVIDOR + "logo.png"));
        View progreso = actividad.findViewById(R.id.contenedor_progreso_principal);
        assertEquals(View.VISIBLE, progreso.getVisibility());
        // The overlay goes away only once the served logo has loaded.
        assertTrue(anfitrion.waitFor(() -> progreso.getVisibility() == View.GONE));
        ImageView logo = actividad.findViewById(R.id.logo_home);
        assertNull(Ion.with(logo).getBitmapInfo().exception);
        // The loaded bitmap's original width matches the served image file.
        assertEquals(192, Ion.with(logo).getBitmapInfo().originalSize.x);
        // The home heading keeps the title as given, while the toolbar upper-cases it.
        assertEquals("Radio Uno", ((TextView) actividad.findViewById(R.id.titulo_home)).getText().toString());
    }

    @Test
    public void homeWithoutLogoShowsThePlaceholderAtOnce() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno"));
        // With no logo to load, the overlay is hidden at once and the drawable placeholder is
        // shown.
        assertEquals(View.GONE, actividad.findViewById(R.id.contenedor_progreso_principal).getVisibility());
        ImageView logo = actividad.findViewById(R.id.logo_home);
        assertEquals(R.drawable.logo_medio, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingHomeWhileTheLogoLoadsHidesTheOverlay() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "logo", Anfitrion.SERVIDOR + "logo.png"));
        // Nothing is served here, so the logo never arrives. Leaving home must still hide the
        // overlay.
        anfitrion.select(R.id.nav_config);
        assertEquals(View.GONE, actividad.findViewById(R.id.contenedor_progreso_principal).getVisibility());
    }

    @Test
    public void infoShowsTheStationAndHidesWhatIsMissing() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno",
                "descripcion", "La radio de la ciudad", "telefono", "+54 11 1234-5678",
                "email", "info@radiouno.example.com", "web", "https://radiouno.example.com"));
        anfitrion.select(R.id.nav_info);
        assertTrue(page(actividad) instanceof InfoFragment);
        assertEquals("INFORMACIÓN", title(actividad));
        View pagina = page(actividad).getView();
        assertEquals("Radio Uno", ((TextView) pagina.findViewById(R.id.info_titulo)).getText().toString());
        assertEquals("La radio de la ciudad", ((TextView) pagina.findViewById(R.id.info_descripcion)).getText().toString());
        // No address extra was given, so that field is hidden.
        assertEquals(View.GONE, pagina.findViewById(R.id.info_direccion).getVisibility());
        TextView web = pagina.findViewById(R.id.info_web);
        // Each contact field is linkified into exactly one link.
        assertEquals(1, web.getUrls().length);
        assertEquals(1, ((TextView) pagina.findViewById(R.id.info_email)).getUrls().length);
        assertEquals(1, ((TextView) pagina.findViewById(R.id.info_telefono)).getUrls().length);
    }

    @Test
    public void whatsappOpensTheChatAndKeepsThePage() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "whatsapp", "+54 9 11-1234-5678"));
        // A whatsapp extra renames the second item.
        assertEquals("CONTACTO POR WHATSAPP", menu(actividad).get(1));
        Fragment inicio = page(actividad);
        anfitrion.select(R.id.nav_contacto);
        Intent chat = shadowOf(actividad).getNextStartedActivity();
        // Only the digits of the number are kept: "+54 9 11-1234-5678" becomes 5491112345678,
        // followed by a fixed prefilled text.
        assertEquals("https://wa.me/5491112345678?text=Vía App: ", chat.getDataString());
        // Opening the chat does not replace the current page.
        assertSame(inicio, page(actividad));
        // al volver, el título y el ítem siguen siendo los de la página, y el chat se abre otra vez
        assertEquals("RADIO UNO", title(actividad));
        // The item is not left checked, which is why selecting it again opens the chat again.
        assertFalse(((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_contacto).isChecked());
        anfitrion.select(R.id.nav_contacto);
        assertEquals(chat.getDataString(), shadowOf(actividad).getNextStartedActivity().getDataString());
    }

    @Test
    public void drawerLockedWithoutMenuAndTitleWithoutExtras() {
        ActiPrincipal sinMenu = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "habilitar_menu", "false"));
        DrawerLayout drawer = sinMenu.findViewById(R.id.drawer_layout);
        // habilitar_menu set to false locks the drawer closed, and the home page still shows.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertTrue(page(sinMenu) instanceof HomeFragment);
        anfitrion.closeScreen();

        ActiPrincipal sinExtras = anfitrion.start(new Intent(anfitrion.app, ActiPrincipal.class));
        // With no extras at all, the fallback title differs from the sample station's.
        assertEquals("RADIO EJEMPLO", title(sinExtras));
    }

    @Test
    public void drawerOpensOnlyOnTheFirstLaunch() {
        ActiPrincipal primera = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno"));
        DrawerLayout drawer = primera.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        anfitrion.frames(2000);
        // On the first launch the drawer opens after 2000 frames and MOSTRAR_MENU is saved as
        // false. The second launch reads that flag and keeps the drawer closed.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertFalse(AppUtils.getBooleanPref(primera, "MOSTRAR_MENU", true));
        anfitrion.closeScreen();

        ActiPrincipal segunda = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno"));
        anfitrion.frames(2000);
        assertFalse(((DrawerLayout) segunda.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void rotationKeepsThePageTheCheckedItemAndTheTitle() {
        anfitrion.start(Anfitrion.intent("titulo", "Radio Uno"));
        anfitrion.select(R.id.nav_info);
        // Taken before recreating, so the test can show that the page is a new instance of the
        // same class.
        Fragment antes = page(anfitrion.controlador.get());
        ActiPrincipal rotada = anfitrion.controlador.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(rotada) instanceof InfoFragment);
        assertNotSame(antes, page(rotada));
        assertEquals("INFORMACIÓN", title(rotada));
        // The checked drawer item survives recreation along with the page and the title.
        assertEquals(R.id.nav_info, ((NavigationView) rotada.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }
}
