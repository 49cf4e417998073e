package com.renvenex.conquistador;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

// Envuelve un drawable y lo pinta con el color del primer conjunto de estados que coincide
class TintedDrawable extends LayerDrawable {
    private final ColorStateList colores;

    TintedDrawable(Drawable drawable, int[][] states, int[] colors) {
        super(new Drawable[]{drawable});
        colores = new ColorStateList(states, colors);
        // Applied once here, so the tint is correct before any state change arrives.
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so the view forwards its state changes. Returning true from
        // onStateChange asks for a redraw.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Unmatched states fall back to the default color. SRC_IN keeps the drawable's shape and
        // alpha and replaces its color.
        setColorFilter(colores.getColorForState(state, colores.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        return true;
    }
}
