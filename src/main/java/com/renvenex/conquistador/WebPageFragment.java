package com.renvenex.conquistador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.net.MalformedURLException;
import java.net.URL;

// Fragment para visualizar una página a través de un WebView
public class WebPageFragment extends Fragment {
    /**
     * The WebView is kept on the fragment instance, so a recreated view reuses the same page.
     */
    private WebView webView;
    private WebPageListener listener;

    // Interfaz que contiene las métodos que debe implementar una clase que use esta interfaz
    interface WebPageListener {

        /**
         * Called from onPause on every pause of the fragment.
         */
        void onPaused();

        // Método invocado al reestablecer el progreso de carga
        void onReset();

        // Método invocado cuando la página se cargó satisfactoriamente
        void onPageLoaded();

        // Método invocado cuando se reporta progreso
        // @progress El progreso
        void onProgress(int progress);

        // Algo pasó
        // @message Mensaje con el problema
        void onError(String message);

    }

    // Carga la página en el WebView
    // @urlPagina URL de la página a cargar
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage (String urlPagina) {
        // Reestablecer el progreso de carga
        if (listener != null)
            listener.onReset();
        try {
            // A malformed address skips loading entirely and is reported through onError.
            final URL url = new URL(urlPagina);
            // Cliente para ser llamado cuando cambia el progreso de carga
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView webView, int p) {
                    // Reporta el progreso
                    if (listener != null)
                        listener.onProgress(p);
                }
            });
            // Cliente para ser llamado cuando la página termina de cargarse
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // Indica que la página fue cargada
                    if (listener != null)
                        listener.onPageLoaded();
                    // Mostrar la página
                    webView.setVisibility(View.VISIBLE);
                }

                // Habilita las redirecciones en el WebView
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigated link, redirects included, loads in this same WebView instead
                    // of opening another app.
                    view.loadUrl(url);
                    return true;
                }

                // Cliente que es invocado cuando ocurre un error de recepcion
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload may also fire for failed subresources, not only the main page.
                    if (listener != null)
                        listener.onError(error.toString());
                }

            });
            // Habilitar el JavaScript y cargar la URL
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url.toString());

        } catch (MalformedURLException e) {
            // Indica que hubo algún error
            if (listener != null)
                listener.onError(e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null)
            listener.onPaused();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so late WebView callbacks do not reach an activity that is going away.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (webView == null) {
            // Created only once per fragment instance; later calls return the existing view.
            webView = new WebView(container.getContext());
            webView.restoreState(savedInstanceState);
        }
        // Un estado restaurado ya muestra su página; una carga nueva se muestra en onPageFinished
        webView.setVisibility(savedInstanceState == null ? View.INVISIBLE : View.VISIBLE);
        return webView;
    }

    // Al adjuntar el fragment a la actividad se establece la clase que implementa esta interfaz
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement WebPageListener, otherwise attaching throws
        // ClassCastException.
        listener = (WebPageListener) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Verifica que no se recrea la actividad y que se recibió un URL
        if (savedInstanceState == null && getArguments() != null) {
            String url = getArguments().getString("URL_PAGINA");
            // Verifica que se reconozca a la URL
            if (url != null && AppUtils.matchesPattern(url, AppConstants.url))
                loadPage(url);
            else {
                if (listener != null)
                    listener.onError("ERROR_URL");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persistir el estado del WebView
        webView.saveState(outState);
    }

}
