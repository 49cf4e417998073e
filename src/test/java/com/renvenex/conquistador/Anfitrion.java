package com.renvenex.conquistador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.NavigationMenuItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import estacion.ServidorEstacion;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// La parte del anfitrión (Robolectric) que en un dispositivo hace el sistema: crea MediaService y
// registra su binder, entrega al servicio los intents que la app inicia, registra los flujos que
// MediaPlayer puede abrir y dibuja la pantalla; también levanta el servidor de la emisora.
class Anfitrion {
    // Patterns.WEB_URL, con el que la app valida las URL, no acepta "localhost"
    static final String SERVIDOR = "http://127.0.0.1:8089/";
    /**
     * One service is shared by the whole run. Its state is static, so close() must destroy it to
     * reset playState.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<MediaService> controladorServicio = Robolectric.buildService(MediaService.class).create();
    final MediaService servicio = controladorServicio.get();
    ActivityController<ActiPrincipal> controlador;
    ServidorEstacion servidor;

    Anfitrion() {
        // Without this registration, the activity's bindService would never connect under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaService.class), servicio.onBind(null));
    }

    // Intent de ActiPrincipal con extras en pares clave, valor; "true" y "false" van como boolean
    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiPrincipal.class);
        // Extras must come in key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only "true" and "false" are converted; every other value
        // stays a String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1].equals("true") || extras[i + 1].equals("false"))
                intent.putExtra(extras[i], Boolean.parseBoolean(extras[i + 1]));
            else
                intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    // La emisora de ejemplo del arranque (README), servida por stubs/estacion
    static Intent sampleStation() {
        // ShadowMediaPlayer only knows sources registered through addStream, so the stream is
        // added before the screen starts.
        addStream(SERVIDOR + "en-vivo.mp3");
        return intent("titulo", "Radio Ejemplo FM", "stream_url", SERVIDOR + "en-vivo.mp3",
                "medio", "ejemplo-fm", "logo", SERVIDOR + "logo.png",
                "grabaciones", "true", "grabaciones_url", SERVIDOR + "grabaciones.json",
                "iframe_label", "noticias", "iframe_url", SERVIDOR + "noticias.html",
                "facebook", SERVIDOR + "facebook");
    }

    // Levanta el servidor de la emisora (stubs/estacion) con los datos dados; close() lo detiene
    void serve(Path datos) throws IOException {
        // The port must match the one in SERVIDOR.
        servidor = new ServidorEstacion(8089, datos, Path.of("target/mensajes-contacto.txt"));
        servidor.start();
    }

    ActiPrincipal start(Intent intent) {
        controlador = Robolectric.buildActivity(ActiPrincipal.class, intent).setup();
        deliver();
        return controlador.get();
    }

    // Entrega a MediaService los intents iniciados y corre el hilo principal
    Intent deliver() {
        Intent ultimo = null;
        // Drains every started service in order, all with startId 1. Returns the last intent so
        // callers can inspect the final order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ultimo = i)
            servicio.onStartCommand(i, 0, 1);
        // Runs the main-thread work that MediaService posted while handling the intents.
        shadowOf(Looper.getMainLooper()).idle();
        return ultimo;
    }

    // Toca un ítem del menú lateral como lo haría el usuario
    void select(int id) {
        // Child 0 of the NavigationView holds the menu rows. Only rows that have been laid out can
        // be found and clicked.
        ViewGroup lista = (ViewGroup) ((ViewGroup) controlador.get().findViewById(R.id.nav_view)).getChildAt(0);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View fila = lista.getChildAt(i);
            if (fila instanceof NavigationMenuItemView && ((NavigationMenuItemView) fila).getItemData().getItemId() == id) {
                fila.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("el menú no tiene el ítem " + id);
    }

    // Texto del diálogo de DialogHelper que se muestra (título y mensaje), o null
    static String dialog(FragmentActivity actividad) {
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            // Dialogs without a view yet are skipped. The first shown one is returned as "title:
            // message", or just the message when there is no title.
            if (f instanceof DialogHelper.Dialogo && f.getView() != null) {
                TextView titulo = f.getView().findViewById(R.id.titulo_dialogo);
                return (titulo.getVisibility() == View.VISIBLE ? titulo.getText() + ": " : "")
                        + ((TextView) f.getView().findViewById(R.id.mensaje_dialogo)).getText();
            }
        }
        return null;
    }

    // Registra un flujo que MediaPlayer abre y prepara en un segundo
    static void addStream(String url) {
        // MediaInfo(600_000, 1000) means a 600000 ms (ten minute) stream that takes 1000 ms to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600_000, 1000));
    }

    // Corre el hilo principal y dibuja la pantalla hasta que se cumpla la condición: Ion responde
    // en otro hilo y pide una imagen cuando su vista se dibuja
    boolean waitFor(BooleanSupplier condicion) throws InterruptedException {
        // The limit is 15 seconds. On timeout this returns false instead of throwing, and callers
        // assert on the result.
        long limite = System.nanoTime() + 15_000_000_000L;
        while (!condicion.getAsBoolean() && System.nanoTime() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (controlador != null) draw(controlador.get().getWindow().getDecorView());
            // The real sleep gives Ion's background thread time to deliver its response.
            Thread.sleep(20);
        }
        return condicion.getAsBoolean();
    }

    // Deja pasar el tiempo dibujando cuadros, como la pantalla de un dispositivo (animaciones)
    void frames(long millis) {
        // 16 ms steps give about 60 frames per second. For example, 100 ms runs 7 frames (t = 0,
        // 16, …, 96).
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw(controlador.get().getWindow().getDecorView());
        }
    }

    static Bitmap draw(View vista) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        return imagen;
    }

    void closeScreen() {
        // Skips a screen that is already destroyed, so close() can follow closeScreen().
        if (controlador != null && !controlador.get().isDestroyed()) controlador.pause().stop().destroy();
    }

    // Cierra la pantalla, el servidor y el servicio, que deja el estado estático en desconectado
    void close() {
        closeScreen();
        if (servidor != null) servidor.stop();
        controladorServicio.destroy();
    }
}
