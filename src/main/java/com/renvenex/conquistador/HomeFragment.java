package com.renvenex.conquistador;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

// Página "Escuchar": muestra el logo de la emisora (argumento "logo") y su nombre (argumento "titulo")
public class HomeFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so every use checks for null.
     */
    private HomeListener listener;
    // El logo se está cargando
    private boolean cargando;

    // Interfaz que debe implementar la actividad que contiene este fragment
    interface HomeListener {

        // Comienza la carga del logo
        void onShowProgress();

        // La página está lista: el logo se cargó, falló o no hay logo
        void onHomeReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.frag_home, container, false);

        TextView titulo = parent.findViewById(R.id.titulo_home);
        titulo.setText(AppUtils.getStringOrDefault(getArguments(), "titulo", ""));
        AppUtils.applyFontToTextView(getContext(), getString(R.string.fuente_negrita), titulo);

        // Mientras se carga el logo, o si no hay, se ve la imagen de reemplazo del layout
        String logo = AppUtils.getStringOrDefault(getArguments(), "logo", null);
        // Without a logo the page is ready at once. With one, onShowProgress comes first and
        // onHomeReady follows from the callback or from onPause.
        if (logo != null) {
            cargando = true;
            if (listener != null)
                listener.onShowProgress();
            Ion.with((ImageView) parent.findViewById(R.id.logo_home))
                    .placeholder(R.drawable.logo_medio)
                    .error(R.drawable.logo_medio)
                    .load(logo)
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            // Runs on success and on failure. On failure the error drawable is
                            // shown.
                            cargando = false;
                            if (listener != null)
                                listener.onHomeReady();
                        }
                    });
        } else if (listener != null)
            listener.onHomeReady();

        return parent;
    }

    // Al dejar la página antes de que cargue el logo la pantalla ya no lo espera, como
    // WebPageFragment con onPaused
    @Override
    public void onPause() {
        super.onPause();
        if (cargando && listener != null)
            listener.onHomeReady();
        cargando = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement HomeListener.
        listener = (HomeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
