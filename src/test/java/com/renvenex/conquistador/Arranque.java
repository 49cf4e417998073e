package com.renvenex.conquistador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.time.Duration;

// Arranque de la app en su anfitrión (Robolectric): levanta el servidor de la emisora, abre
// ActiPrincipal con una emisora de ejemplo, muestra el estado de la pantalla y guarda su imagen
// en target/pantalla.png. No es un test: se corre con mvn test -Dtest=Arranque
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {
    @Test
    public void arrancar() throws Exception {
        Anfitrion anfitrion = new Anfitrion();
        try {
            // The path is relative to the working directory, so the run must start from the
            // project root.
            anfitrion.serve(Path.of("stubs/estacion/datos"));
            ActiPrincipal actividad = anfitrion.start(Anfitrion.sampleStation());
            View progreso = actividad.findViewById(R.id.contenedor_progreso_principal);
            // Waits up to 15 seconds. A failed wait stops the run before any image is saved.
            assertTrue("el logo no cargó", anfitrion.waitFor(() -> progreso.getVisibility() == View.GONE));
            // En un segundo MediaPlayer prepara el flujo y termina la transición del logo
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            Toolbar barra = actividad.findViewById(R.id.barra_herramientas);
            System.out.println("Barra: " + barra.getTitle());
            Menu menu = ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++)
                System.out.println("Menú:  " + menu.getItem(i).getTitle());
            System.out.println("Reproductor: " + ((TextView) actividad.findViewById(R.id.subtitulo_repro)).getText());

            // El primer arranque abre el menú lateral; se cierra como lo haría el usuario
            ((DrawerLayout) actividad.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
            // The drawer was closed without animation, so this drawing already shows the main
            // content.
            Bitmap imagen = Anfitrion.draw(actividad.getWindow().getDecorView());
            try (OutputStream salida = new FileOutputStream("target/pantalla.png")) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }
            System.out.println("Imagen: target/pantalla.png");
        } finally {
            // Always runs, so port 8089 and the static player state are freed for the next run.
            anfitrion.close();
        }
    }
}
