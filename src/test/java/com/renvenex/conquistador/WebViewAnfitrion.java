package com.renvenex.conquistador;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

// Parte del anfitrión: el WebView de un dispositivo no restaura nada con restoreState(null), el de
// Robolectric falla. Se registra en robolectric.properties.
@Implements(WebView.class)
public class WebViewAnfitrion extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        // Any non-null bundle still goes through the normal ShadowWebView restore.
        return inState == null ? null : super.restoreState(inState);
    }
}
