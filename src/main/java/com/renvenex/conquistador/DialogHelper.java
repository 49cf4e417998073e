/*
 * Shows the app's notice dialogs. Both showAlertDialog overloads pack the title code, message code
 * and the progress and button flags into the arguments of a new Dialogo, which reads them back in
 * onCreateView to fill custom_dialog. Each call adds a new fragment without removing earlier ones,
 * and dismissDialogs closes every Dialogo in the given FragmentManager.
 */
package com.renvenex.conquistador;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

// Muestra y cierra los diálogos de avisos de la app (layout custom_dialog)
class DialogHelper {
    /**
     * Every dialog shares this tag; dismissDialogs finds dialogs by type, not by tag.
     */
    private static final String ETIQUETA = "DIALOGO_AVISO";

    // Diálogo sin título
    // @code Código del mensaje (AppUtils.getErrorMessage)
    // @progreso Muestra una rueda de progreso
    // @boton Muestra un botón para cerrarlo
    static void showAlertDialog(FragmentManager fm, int code, boolean progreso, boolean boton, boolean cancelable) {
        showAlertDialog(fm, 0, code, progreso, boton, cancelable);
    }

    // Diálogo con título (0 sin título)
    static void showAlertDialog(FragmentManager fm, int titleCode, int code, boolean progreso, boolean boton, boolean cancelable) {
        // The settings travel as fragment arguments, so a dialog the system rebuilds still finds
        // them.
        Bundle argumentos = new Bundle();
        argumentos.putInt("titulo", titleCode);
        argumentos.putInt("codigo", code);
        argumentos.putBoolean("progreso", progreso);
        argumentos.putBoolean("boton", boton);
        Dialogo dialogo = new Dialogo();
        dialogo.setArguments(argumentos);
        dialogo.setCancelable(cancelable);
        // Las respuestas de red pueden llegar con la actividad en segundo plano
        fm.beginTransaction().add(dialogo, ETIQUETA).commitAllowingStateLoss();
    }

    // Cierra los diálogos mostrados por esta clase
    static void dismissDialogs(FragmentManager fm) {
        // Several dialogs can be stacked, since each call adds one, and all of them are dismissed
        // here, allowing state loss for the same reason as when showing.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof Dialogo)
                ((Dialogo) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Public and static so the fragment framework can recreate it with its no-argument
     * constructor.
     */
    public static class Dialogo extends AppCompatDialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View parent = inflater.inflate(R.layout.custom_dialog, container, false);
            Bundle argumentos = requireArguments();

            int titulo = argumentos.getInt("titulo");
            // Title code 0 leaves the title view as the layout defines it; any other code is
            // looked up like the message and made visible.
            if (titulo != 0) {
                TextView tituloView = parent.findViewById(R.id.titulo_dialogo);
                tituloView.setText(AppUtils.getErrorMessage(requireContext(), titulo));
                tituloView.setVisibility(View.VISIBLE);
            }
            TextView mensaje = parent.findViewById(R.id.mensaje_dialogo);
            mensaje.setText(AppUtils.getErrorMessage(requireContext(), argumentos.getInt("codigo")));
            AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_fina), mensaje);

            if (argumentos.getBoolean("progreso"))
                parent.findViewById(R.id.progreso_dialogo).setVisibility(View.VISIBLE);
            // Without the button, the dialog closes only by cancelling, when cancelable, or
            // through dismissDialogs.
            if (argumentos.getBoolean("boton")) {
                View boton = parent.findViewById(R.id.boton_dialogo);
                boton.setVisibility(View.VISIBLE);
                boton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            return parent;
        }
    }
}
