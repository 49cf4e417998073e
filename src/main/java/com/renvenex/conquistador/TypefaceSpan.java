package com.renvenex.conquistador;

import android.graphics.Typeface;
import android.text.TextPaint;

// Span que aplica un typeface cargado de los assets; si es nulo no cambia el texto
class TypefaceSpan extends android.text.style.TypefaceSpan {
    private final Typeface typeface;

    TypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (typeface != null) paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring uses the same typeface as drawing, so the measured widths match the drawn
        // text.
        updateDrawState(paint);
    }
}
