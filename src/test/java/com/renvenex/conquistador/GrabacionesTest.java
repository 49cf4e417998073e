/*
 * Robolectric tests for the recordings screen, which is opened from the main drawer.
 * openRecordings starts the main activity with recordings enabled and a list URL on
 * Anfitrion.SERVIDOR, selects the item, and captures the intent it starts. It then builds
 * ActiGrabaciones from that intent itself, because Robolectric only records started activities.
 * listOnceLoaded waits for adapter rows and then idles the looper so their views exist. The tests
 * cover day grouping, row content, icon tint, playback through MediaService and its end, the
 * load-error dialogs, and the item being hidden under bad settings.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

// una pantalla alta, para que la lista muestre todas sus filas
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class GrabacionesTest {
    /**
     * A fresh host for each test. close releases it after every test.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    @After
    public void close() {
        anfitrion.close();
    }

    /**
     * Kept so the screen can be rebuilt later from the same intent, as the first test does while a
     * recording plays.
     */
    private Intent abierta;

    // Abre las grabaciones desde el menú de la pantalla principal
    private ActiGrabaciones openRecordings() {
        ActiPrincipal principal = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "medio", "uno",
                "grabaciones", "true", "grabaciones_url", Anfitrion.SERVIDOR + "grabaciones.json"));
        anfitrion.select(R.id.nav_grabaciones);
        // Captures the intent and checks that the slide-in transition was requested alongside it.
        abierta = shadowOf(principal).getNextStartedActivity();
        assertEquals(R.anim.acti_desde_derecha, shadowOf(principal).getPendingTransitionEnterAnimationResourceId());
        // setup drives the activity through create, start and resume, which starts loading the
        // list.
        return Robolectric.buildActivity(ActiGrabaciones.class, abierta).setup().get();
    }

    private ListView listOnceLoaded(ActiGrabaciones grabaciones) throws InterruptedException {
        ListView lista = grabaciones.findViewById(R.id.lista_grabaciones);
        // Waits only for the adapter to hold rows. The views are created afterwards by idling.
        assertTrue(anfitrion.waitFor(() -> lista.getCount() > 0));
        // el cuadro siguiente crea las filas
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return lista;
    }

    @Test
    public void listsTheStationRecordingsByDayAndPlaysOne() throws Exception {
        anfitrion.serve(Path.of("stubs/estacion/datos"));
        // Registers a 2000 ms duration with no preparation delay for this URL. This lets the
        // shadow player prepare it and later complete. The URL must match the one the stub list
        // gives for the recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8089/audio/g102.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListView lista = listOnceLoaded(openRecordings());
        // Seven rows: rows 0 and 4 are day headers ending in their date, and rows 1–3 and 5–6 are
        // recordings.
        assertEquals(7, lista.getCount());
        assertTrue(((TextView) lista.getChildAt(0)).getText().toString().endsWith("11/12/2026"));
        assertTrue(((TextView) lista.getChildAt(4)).getText().toString().endsWith("10/12/2026"));
        View fila = lista.getChildAt(2);
        assertEquals("Música del mediodía", ((TextView) fila.findViewById(R.id.tituloItem)).getText().toString());
        assertEquals("Clásicos en español", ((TextView) fila.findViewById(R.id.subtituloItem)).getText().toString());
        // Index by row. The divider is hidden on the last recording of each day: row 3 before the
        // next header, and row 6 at the end.
        boolean[] ultimoDelDia = {false, false, false, true, false, false, true};
        for (int i : new int[]{1, 2, 3, 5, 6})
            assertEquals(ultimoDelDia[i] ? View.GONE : View.VISIBLE, lista.getChildAt(i).findViewById(R.id.divisor).getVisibility());

        Drawable icono = ((ImageView) fila.findViewById(R.id.imagenItem)).getDrawable();
        assertTrue(icono instanceof TintedDrawable);
        // Setting the activated state applies an SRC_IN filter in the given colour to layer 0.
        icono.setState(new int[]{android.R.attr.state_activated});
        assertEquals(new PorterDuffColorFilter(0xFFE65100, PorterDuff.Mode.SRC_IN), ((TintedDrawable) icono).getDrawable(0).getColorFilter());

        lista.performItemClick(fila, 2, 2);
        // The clicked row stays checked in the list.
        assertTrue(lista.isItemChecked(2));
        // deliver returns the intent sent for playback. Its extras carry the recording's URL and
        // title.
        Intent play = anfitrion.deliver();
        assertEquals("http://localhost:8089/audio/g102.mp3", play.getStringExtra("com.renvenex.conquistador.streamURL"));
        assertEquals("Música del mediodía", play.getStringExtra("com.renvenex.conquistador.titulo"));
        // A recording is not live mode, and playback starts at once because the preparation delay
        // is 0.
        assertFalse(MediaService.isLiveMode());
        assertEquals(PlayerState.reproduciendo, MediaService.playState);

        // abierta otra vez mientras suena, la grabación sigue marcada
        ListView otra = listOnceLoaded(Robolectric.buildActivity(ActiGrabaciones.class, abierta).setup().get());
        // A screen rebuilt while the recording plays marks the same row again.
        assertTrue(otra.isItemChecked(2));

        // Three seconds exceeds the registered 2000 ms, so the player completes. The state becomes
        // finalizado and the end toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(PlayerState.finalizado, MediaService.playState);
        assertEquals("Radio Ejemplo: Fin de la grabación.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadErrorsShowTheirDialogsAndBadSettingsHideTheItem() throws Exception {
        // Nothing is served yet, so the load fails with the generic dialog.
        ActiGrabaciones sinServidor = openRecordings();
        assertTrue(anfitrion.waitFor(() -> "No se pudo cargar el contenido".equals(Anfitrion.dialog(sinServidor))));

        Path datos = Files.createTempDirectory("grabaciones");
        // Truncated JSON is served, which yields the format error instead.
        Files.writeString(datos.resolve("grabaciones.json"), "[{\"id\": \"g1\", \"titulo\": ");
        anfitrion.serve(datos);
        anfitrion.closeScreen();
        ActiGrabaciones malFormado = openRecordings();
        assertTrue(anfitrion.waitFor(() -> "El contenido recibido no tiene un formato válido.".equals(Anfitrion.dialog(malFormado))));

        // Two bad settings each remove the drawer item: the feature turned off, or a list URL that
        // is not a URL.
        for (String[] extras : new String[][]{{"grabaciones", "false", "grabaciones_url", Anfitrion.SERVIDOR + "grabaciones.json"},
                {"grabaciones", "true", "grabaciones_url", "no es url"}}) {
            anfitrion.closeScreen();
            ActiPrincipal principal = anfitrion.start(Anfitrion.intent(extras));
            assertEquals(null, ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_grabaciones));
        }
    }
}
