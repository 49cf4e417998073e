/*
 * Fills the station info screen from fragment arguments, one TextView per key, and hides rows that
 * have no value.
 */
package com.renvenex.conquistador;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

// Información de la emisora; el teléfono, el correo y la web son enlaces (autoLink del layout)
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.frag_info, container, false);

        // claves and ids are parallel: index i pairs an argument key with its view. Index 0, the
        // title, gets the bold font and the rest get the thin one.
        String[] claves = {"titulo", "descripcion", "direccion", "telefono", "email", "web"};
        int[] ids = {R.id.info_titulo, R.id.info_descripcion, R.id.info_direccion,
                R.id.info_telefono, R.id.info_email, R.id.info_web};
        for (int i = 0; i < ids.length; i++) {
            TextView dato = parent.findViewById(ids[i]);
            // A missing key yields the null default.
            String valor = AppUtils.getStringOrDefault(getArguments(), claves[i], null);
            // Una fila sin valor se oculta
            if (valor == null || valor.trim().isEmpty()) {
                // A value made only of whitespace is hidden too, because of the trim.
                dato.setVisibility(View.GONE);
            } else {
                dato.setText(valor);
                AppUtils.applyFontToTextView(getContext(),
                        getString(i == 0 ? R.string.fuente_negrita : R.string.fuente_fina), dato);
            }
        }
        return parent;
    }
}
