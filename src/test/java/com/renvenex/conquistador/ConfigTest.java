/*
 * Robolectric tests for the settings page that is reached from the main activity's drawer. Each
 * test starts the activity through the shared Anfitrion, selects the settings item, and reads the
 * view of the fragment tagged FRAGMENTO_PRINCIPAL. The tests check that each row flips its switch
 * and writes a boolean preference, and that the auto-stop row cycles through timer steps, sending
 * each one to MediaService as a started-service intent. They also check that the entry animation
 * and the label fade follow the ANIMACIONES preference. Preferences must be written before
 * openSettings, because the page reads them when it is created.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * JUnit builds a new test instance for every method, so each test gets its own host. close
     * releases that host afterwards.
     */
    private final Anfitrion anfitrion = new Anfitrion();
    /**
     * Assigned by openSettings. The preference reads use it as their context.
     */
    private ActiPrincipal actividad;

    @After
    public void close() {
        // Runs after every test, including failing ones, so a test never inherits the previous
        // test's screen or service.
        anfitrion.close();
    }

    /**
     * Returns the root view of the fragment that is in place at call time. After navigating away,
     * that view is stale and must be looked up again, as the first test does after returning to
     * settings.
     */
    private View openSettings() {
        actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", "https://radiouno.example.com/vivo.mp3"));
        anfitrion.select(R.id.nav_config);
        return actividad.getSupportFragmentManager().findFragmentByTag("FRAGMENTO_PRINCIPAL").getView();
    }

    /**
     * Text under the auto-stop row. The tests compare it with the formatted duration of the
     * current step.
     */
    private static String timerLabel(View pagina) {
        return ((TextView) pagina.findViewById(R.id.descripcion_config_autostop)).getText().toString();
    }

    // Toca la fila del temporizador y devuelve el valor que recibió MediaService
    private long stepTimer(View pagina) {
        // getNextStartedService takes the oldest recorded start. Callers must clear the starts
        // made while opening, or this would read one of those instead of the click's intent.
        pagina.findViewById(R.id.contenedor_config_autostop).performClick();
        Intent enviado = shadowOf(anfitrion.app).getNextStartedService();
        assertEquals("com.renvenex.conquistador.accionAutoStop", enviado.getAction());
        // The -1 default can never equal a step, since the steps are zero or positive. A missing
        // extra therefore fails the comparison.
        return enviado.getLongExtra("com.renvenex.conquistador.temporizador", -1);
    }

    @Test
    public void aRowTogglesItsSwitchAndSavesIt() {
        View pagina = openSettings();
        int[] switches = {R.id.switch_config_autoplay, R.id.switch_config_auricular, R.id.switch_config_notiPush, R.id.switch_config_anim};
        // On a fresh install all four switches start checked.
        for (int id : switches) assertTrue(((SwitchCompat) pagina.findViewById(id)).isChecked());

        // The clicks go to the container rows, not the switches, so the row handler is what must
        // flip each switch.
        pagina.findViewById(R.id.contenedor_config_autoplay).performClick();
        pagina.findViewById(R.id.contenedor_config_auricular).performClick();
        pagina.findViewById(R.id.contenedor_config_notiPush).performClick();
        pagina.findViewById(R.id.contenedor_config_anim).performClick();
        // The read defaults to true, so a false result proves that each key was actually written.
        for (String clave : new String[]{"AUTOPLAY", "DETENER_AURICULAR", "NOTIFICACIONES_PUSH", "ANIMACIONES"})
            assertFalse(clave, AppUtils.getBooleanPref(actividad, clave, true));

        // Leaving and returning rebuilds the page, so the switches below reflect stored
        // preferences rather than leftover view state.
        anfitrion.select(R.id.nav_home);
        anfitrion.select(R.id.nav_config);
        pagina = actividad.getSupportFragmentManager().findFragmentByTag("FRAGMENTO_PRINCIPAL").getView();
        for (int id : switches) assertFalse(((SwitchCompat) pagina.findViewById(id)).isChecked());

        // sin reproducción automática, el próximo primer arranque no inicia el flujo
        anfitrion.servicio.onStartCommand(new Intent("com.renvenex.conquistador.accionStop"), 0, 1);
        anfitrion.closeScreen();
        anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", "https://radiouno.example.com/vivo.mp3"));
        // With autoplay saved as off, a new start that carries a stream_url leaves the player in
        // desconectado.
        assertEquals(PlayerState.desconectado, MediaService.playState);
    }

    @Test
    public void timerStepsAreSentSavedAndShown() {
        // With animations off, the label changes as soon as the row is tapped. With them on, it
        // changes only after the fade, as the fourth test shows.
        AppUtils.saveBoolean(anfitrion.app, "ANIMACIONES", false);
        View pagina = openSettings();
        // Drops the service starts recorded while opening, so each stepTimer call reads only its
        // own click.
        shadowOf(anfitrion.app).clearStartedServices();
        assertEquals("Nunca", timerLabel(pagina));
        // Steps are in milliseconds: 300_000 is 5 minutes and 3_600_000 is 1 hour. The trailing 0
        // wraps back to "Nunca". Starting from no saved value, the first tap yields 300_000.
        long[] pasos = {300_000, 600_000, 900_000, 1_200_000, 1_800_000, 3_600_000, 0};
        String[] textos = {"Después de 5 minutos", "Después de 10 minutos", "Después de 15 minutos",
                "Después de 20 minutos", "Después de 30 minutos", "Después de 1 horas", "Nunca"};
        for (int i = 0; i < pasos.length; i++) {
            assertEquals(pasos[i], stepTimer(pagina));
            assertEquals(pasos[i], (long) AppUtils.getLongPref(actividad, "AUTOSTOP", -1));
            assertEquals(textos[i], timerLabel(pagina));
        }
    }

    @Test
    public void longPressCancelsTheTimer() {
        AppUtils.saveBoolean(anfitrion.app, "ANIMACIONES", false);
        View pagina = openSettings();
        shadowOf(anfitrion.app).clearStartedServices();
        // One tap first, so a non-zero 5-minute timer is running before the long press resets it.
        stepTimer(pagina);
        pagina.findViewById(R.id.contenedor_config_autostop).performLongClick();
        Intent enviado = shadowOf(anfitrion.app).getNextStartedService();
        // A long press sends 0 rather than advancing to the next step.
        assertEquals(0, enviado.getLongExtra("com.renvenex.conquistador.temporizador", -1));
        assertEquals(0, (long) AppUtils.getLongPref(actividad, "AUTOSTOP", -1));
        assertEquals("Nunca", timerLabel(pagina));
    }

    @Test
    public void savedSecondsShowAndTheLabelFadesWithAnimations() {
        // 45_000 is not in the step list, yet it is shown in seconds. The next tap still lands on
        // the 5-minute step.
        AppUtils.saveLong(anfitrion.app, "AUTOSTOP", 45_000);
        View pagina = openSettings();
        assertEquals("Después de 45 segundos", timerLabel(pagina));
        // Animations default to on, so exactly one entry animation is attached to the page
        // container.
        assertEquals(1, shadowOf((View) pagina.findViewById(R.id.contenedor_pr_conf)).getAnimations().size());

        stepTimer(pagina);
        // With animations on, the old text stays right after the tap and the new text appears only
        // after anfitrion.frames(500).
        assertEquals("Después de 45 segundos", timerLabel(pagina));
        anfitrion.frames(500);
        assertEquals("Después de 5 minutos", timerLabel(pagina));
    }

    @Test
    public void noEntryAnimationWhenOffAndAssetFontsApplied() {
        AppUtils.saveBoolean(anfitrion.app, "ANIMACIONES", false);
        View pagina = openSettings();
        assertTrue(shadowOf((View) pagina.findViewById(R.id.contenedor_pr_conf)).getAnimations().isEmpty());
        Typeface fuente = ((TextView) pagina.findViewById(R.id.titulo_config_autoplay)).getTypeface();
        // The title uses an asset typeface rather than the default, and the section header is
        // given an equal one.
        assertNotSame(Typeface.DEFAULT, fuente);
        assertEquals(fuente, ((TextView) pagina.findViewById(R.id.cab_config_2)).getTypeface());
    }
}
