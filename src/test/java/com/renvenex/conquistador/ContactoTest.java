/*
 * Robolectric tests for the contact form page. openContact starts the main activity with the given
 * extras and navigates to contact. send fills the four fields and fires the toolbar's send item.
 * Outcomes are read from the dialog fragment tagged DIALOGO_AVISO (its text via Anfitrion.dialog),
 * from the file the served station stub appends to, and from the form fields. The tests cover a
 * successful send, the order of the validation checks, a failure with no server running, and the
 * disabled form when there is no medio value.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ContactoTest {
    /**
     * Relative to the working directory. The first test deletes it first, so the file holds only
     * that test's line.
     */
    private static final Path MENSAJES = Path.of("target/mensajes-contacto.txt");
    private final Anfitrion anfitrion = new Anfitrion();
    private ActiPrincipal actividad;
    private View pagina;

    @After
    public void close() {
        anfitrion.close();
    }

    /**
     * The extras are alternating key/value pairs passed straight to Anfitrion.intent.
     */
    private void openContact(String... extras) {
        actividad = anfitrion.start(Anfitrion.intent(extras));
        anfitrion.select(R.id.nav_contacto);
        pagina = actividad.getSupportFragmentManager().findFragmentByTag("FRAGMENTO_PRINCIPAL").getView();
    }

    /**
     * The item's visibility tells whether the page accepts sending at all.
     */
    private MenuItem sendItem() {
        return ((Toolbar) actividad.findViewById(R.id.barra_herramientas)).getMenu().findItem(R.id.menu_enviar);
    }

    // Escribe el formulario y toca el ítem de enviar de la barra
    private void send(String nombre, String correo, String lugar, String mensaje) {
        ((EditText) pagina.findViewById(R.id.nombre)).setText(nombre);
        ((EditText) pagina.findViewById(R.id.correo)).setText(correo);
        ((EditText) pagina.findViewById(R.id.lugar)).setText(lugar);
        ((EditText) pagina.findViewById(R.id.mensaje)).setText(mensaje);
        ((Toolbar) actividad.findViewById(R.id.barra_herramientas)).getMenu().performIdentifierAction(R.id.menu_enviar, 0);
        // solo muestra el diálogo: la respuesta de la emisora llega después
        actividad.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Null until a dialog has been shown. The tests call it only after send.
     */
    private DialogFragment shownDialog() {
        return (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("DIALOGO_AVISO");
    }

    @Test
    public void aValidMessageIsStoredByTheStationAndTheFormCleared() throws Exception {
        Files.deleteIfExists(MENSAJES);
        // Serving the station stub lets the post succeed. The third test omits this and gets the
        // failure dialog.
        anfitrion.serve(Path.of("stubs/estacion/datos"));
        // The medio value has surrounding spaces. The stored line below holds plain "uno", so the
        // value is trimmed before sending.
        openContact("titulo", "Radio Uno", "medio", " uno ");
        assertTrue(sendItem().isVisible());
        send("Ana", "ana@correo.example.com", "Rosario", "Saludos a todo el equipo");
        assertEquals("Enviando mensaje…", Anfitrion.dialog(actividad));
        // The in-progress dialog cannot be dismissed while the request is pending.
        assertFalse(shownDialog().isCancelable());

        // The result of waitFor is asserted, so a reply that never arrives fails the test rather
        // than passing silently.
        assertTrue(anfitrion.waitFor(() -> "Mensaje enviado. ¡Gracias!".equals(Anfitrion.dialog(actividad))));
        assertEquals(View.VISIBLE, shownDialog().getView().findViewById(R.id.boton_dialogo).getVisibility());
        // One tab-separated line ending in a newline: a fixed first field, then the trimmed medio,
        // name, email, place and message.
        assertEquals("app-android-desdepy\tuno\tAna\tana@correo.example.com\tRosario\tSaludos a todo el equipo\n",
                Files.readString(MENSAJES));
        // A successful send clears the form.
        assertEquals("", ((EditText) pagina.findViewById(R.id.nombre)).getText().toString());
        assertEquals("", ((EditText) pagina.findViewById(R.id.mensaje)).getText().toString());
    }

    @Test
    public void validationShowsTheFirstFailureOnly() {
        openContact("titulo", "Radio Uno", "medio", "uno");
        // The email is empty and the message is too short. Only the empty-field message shows, so
        // the empty check runs first.
        send("Ana", "", "Rosario", "x");
        assertEquals("Complete todos los campos.", Anfitrion.dialog(actividad));
        assertTrue(shownDialog().isCancelable());
        // Validation dialogs can be dismissed and hide their button, unlike the success dialog.
        assertEquals(View.GONE, shownDialog().getView().findViewById(R.id.boton_dialogo).getVisibility());
        // A one-letter name is rejected before the invalid email is reported.
        send("A", "no-es-correo", "Rosario", "corto");
        assertEquals("El nombre es demasiado corto.", Anfitrion.dialog(actividad));
        send("Ana", "no-es-correo", "Rosario", "corto");
        assertEquals("El correo electrónico no es válido.", Anfitrion.dialog(actividad));
        send("Ana", "ana@correo.example.com", "Rosario", "corto");
        // "corto" has 5 characters, under the 10 required.
        assertEquals("El mensaje debe tener al menos 10 caracteres.", Anfitrion.dialog(actividad));
    }

    @Test
    public void withoutTheStationServerTheFailureDialogShows() throws Exception {
        openContact("titulo", "Radio Uno", "medio", "uno");
        send("Ana", "ana@correo.example.com", "Rosario", "Saludos a todo el equipo");
        // No serve call here, so the post fails and the connection message appears.
        assertTrue(anfitrion.waitFor(() -> "No se pudo enviar el mensaje. Verifique su conexión a Internet.".equals(Anfitrion.dialog(actividad))));
        // On failure the fields keep their text, unlike on success.
        assertEquals("Ana", ((EditText) pagina.findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void withoutMedioTheFormIsDisabled() {
        openContact("titulo", "Radio Uno");
        // Without medio, the toast shows the key text and every input is disabled.
        assertEquals("ERROR_VALOR_MEDIO", ShadowToast.getTextOfLatestToast());
        assertFalse(pagina.findViewById(R.id.nombre).isEnabled());
        assertFalse(pagina.findViewById(R.id.mensaje).isEnabled());
        assertFalse(sendItem().isVisible());
        // sin argumentos pasa lo mismo
        ContactFragment sinArgumentos = new ContactFragment();
        // commitNow attaches the fragment synchronously, so its view can be read on the next line
        // without idling.
        actividad.getSupportFragmentManager().beginTransaction().replace(R.id.contenedor_fragmento, sinArgumentos).commitNow();
        assertFalse(sinArgumentos.getView().findViewById(R.id.nombre).isEnabled());
    }
}
