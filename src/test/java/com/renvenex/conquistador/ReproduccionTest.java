/*
 * Robolectric tests that launch ActiPrincipal through the shared Anfitrion helper and check how
 * clicks, preferences, broadcasts and timer intents show up in the subtitle, the button icon, the
 * static MediaService.playState, the foreground notification and toasts. Intents the screen sends
 * reach the service only when anfitrion.deliver() is called, so each click is followed by
 * deliver() before asserting, while some steps call servicio.onStartCommand directly. Playback
 * reaches reproduciendo only after prepare() advances simulated time.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReproduccionTest {
    private static final String FLUJO = "https://radiouno.example.com/vivo.mp3";
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own Anfitrion,
     * which close() releases afterwards.
     */
    private final Anfitrion anfitrion = new Anfitrion();

    @After
    public void close() {
        anfitrion.close();
    }

    /**
     * AUTOPLAY is written before launch because autoplayOnlyOnTheFirstLaunchAndWhenEnabled expects
     * the screen to act on it as soon as it starts.
     */
    private ActiPrincipal start(boolean autoplay) {
        Anfitrion.addStream(FLUJO);
        AppUtils.saveBoolean(anfitrion.app, "AUTOPLAY", autoplay);
        return anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", FLUJO));
    }

    private static String subtitle(ActiPrincipal actividad) {
        return ((TextView) actividad.findViewById(R.id.subtitulo_repro)).getText().toString();
    }

    private static int icon(ActiPrincipal actividad) {
        ImageButton boton = actividad.findViewById(R.id.play_pause_repro);
        // getCreatedFromResId gives the drawable resource the image was loaded from, so it can be
        // compared with R.drawable.ic_play or ic_stop.
        return shadowOf(boton.getDrawable()).getCreatedFromResId();
    }

    private static void prepare() {
        // Runs the main-looper tasks that fall due within one simulated second; the tests expect
        // the stream to be prepared by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void playAndStopFollowTheServiceState() {
        ActiPrincipal actividad = start(false);
        assertEquals("Desconectado", subtitle(actividad));

        actividad.findViewById(R.id.play_pause_repro).performClick();
        // The click only queues the play intent; deliver() hands it to the service and returns it,
        // after which the subtitle reads Conectando… and the icon is already ic_stop.
        Intent play = anfitrion.deliver();
        assertEquals("com.renvenex.conquistador.accionPlay", play.getAction());
        assertEquals(FLUJO, play.getStringExtra("com.renvenex.conquistador.streamURL"));
        assertEquals("Conectando…", subtitle(actividad));
        assertEquals(R.drawable.ic_stop, icon(actividad));
        prepare();
        assertEquals("Reproduciendo", subtitle(actividad));
        assertEquals(PlayerState.reproduciendo, MediaService.playState);

        actividad.findViewById(R.id.play_pause_repro).performClick();
        assertEquals("com.renvenex.conquistador.accionStop", anfitrion.deliver().getAction());
        assertEquals("Desconectado", subtitle(actividad));
        assertEquals(R.drawable.ic_play, icon(actividad));
    }

    @Test
    public void aFailingStreamShowsTheConnectionError() {
        // ShadowMediaPlayer throws this IOException when a player's data source is set to FLUJO,
        // so playback ends in PlayerState.error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FLUJO), new IOException("sin red"));
        AppUtils.saveBoolean(anfitrion.app, "AUTOPLAY", false);
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", FLUJO));
        actividad.findViewById(R.id.play_pause_repro).performClick();
        anfitrion.deliver();
        assertEquals(PlayerState.error, MediaService.playState);
        assertEquals("Radio Ejemplo: Error de conexión.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoplayOnlyOnTheFirstLaunchAndWhenEnabled() {
        start(true);
        assertEquals(PlayerState.conectando, MediaService.playState);
        anfitrion.deliver();
        // Stops the screen, stops playback straight through onStartCommand, then restarts the
        // screen; delivering what the restart queued must leave the state desconectado, so
        // autoplay does not fire again on a restart.
        anfitrion.controlador.stop();
        anfitrion.servicio.onStartCommand(new Intent("com.renvenex.conquistador.accionStop"), 0, 1);
        anfitrion.controlador.start();
        anfitrion.deliver();
        assertEquals(PlayerState.desconectado, MediaService.playState);
        anfitrion.closeScreen();

        start(false);
        assertEquals(PlayerState.desconectado, MediaService.playState);
    }

    @Test
    public void backWhilePlayingKeepsTheScreenAndClosingStopsTheService() {
        ActiPrincipal actividad = start(true);
        actividad.onBackPressed();
        assertFalse(actividad.isFinishing());

        // Recreating the screen, as on rotation, must not stop MediaService; only after playback
        // is stopped does back finish the recreated screen, and closing it then stops the service.
        anfitrion.controlador.recreate();
        assertNull(shadowOf(anfitrion.app).getNextStoppedService());
        anfitrion.servicio.onStartCommand(new Intent("com.renvenex.conquistador.accionStop"), 0, 1);
        ActiPrincipal rotada = anfitrion.controlador.get();
        rotada.onBackPressed();
        assertTrue(rotada.isFinishing());
        anfitrion.closeScreen();
        assertEquals(MediaService.class.getName(), shadowOf(anfitrion.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void foregroundNotificationAndBufferingShownAfterRebind() {
        ActiPrincipal actividad = start(true);
        prepare();
        Notification aviso = shadowOf(anfitrion.servicio).getLastForegroundNotification();
        assertEquals("Radio Uno", shadowOf(aviso).getContentTitle().toString());
        assertEquals("Reproduciendo", shadowOf(aviso).getContentText().toString());

        anfitrion.servicio.onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        aviso = shadowOf(anfitrion.servicio).getLastForegroundNotification();
        assertEquals("Almacenando en búfer…", shadowOf(aviso).getContentText().toString());
        anfitrion.controlador.stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Almacenando en búfer…", subtitle(actividad));

        actividad.findViewById(R.id.play_pause_repro).performClick();
        anfitrion.deliver();
        assertTrue(shadowOf(anfitrion.servicio).isForegroundStopped());
    }

    @Test
    public void unpluggedHeadphonesStopOnlyWhenChosen() {
        start(true);
        prepare();
        // DETENER_AURICULAR is read when the noisy broadcast arrives: with false, playback
        // continues, and after switching it to true the same broadcast stops it.
        AppUtils.saveBoolean(anfitrion.app, "DETENER_AURICULAR", false);
        anfitrion.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.reproduciendo, MediaService.playState);

        AppUtils.saveBoolean(anfitrion.app, "DETENER_AURICULAR", true);
        anfitrion.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.desconectado, MediaService.playState);
    }

    @Test
    public void sleepTimerStopsAndClosesUnlessCancelled() {
        ActiPrincipal actividad = start(true);
        prepare();
        // The same Intent is reused, and each putExtra replaces the previous timer value: 60_000
        // arms a one-minute stop and the next 0 cancels it, so playback is still on after two
        // simulated minutes.
        Intent temporizador = new Intent("com.renvenex.conquistador.accionAutoStop");
        anfitrion.servicio.onStartCommand(temporizador.putExtra("com.renvenex.conquistador.temporizador", 60_000L), 0, 1);
        anfitrion.servicio.onStartCommand(temporizador.putExtra("com.renvenex.conquistador.temporizador", 0L), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(PlayerState.reproduciendo, MediaService.playState);

        // Rearmed at 60_000 ms: still playing at 59 s, and at 60 s the service stops and the
        // screen finishes.
        anfitrion.servicio.onStartCommand(temporizador.putExtra("com.renvenex.conquistador.temporizador", 60_000L), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(PlayerState.reproduciendo, MediaService.playState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PlayerState.desconectado, MediaService.playState);
        assertTrue(actividad.isFinishing());
    }
}
