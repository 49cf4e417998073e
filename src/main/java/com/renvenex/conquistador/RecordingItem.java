package com.renvenex.conquistador;

// Contiene la información de una grabación
class RecordingItem implements ListItem {
    String id;
    String title;
    String subtitle;
    // URL del archivo a reproducir
    String url;
    // El último ítem de un día no muestra separador
    boolean hideDivider;

    RecordingItem(String id, String title, String subtitle, String url) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    // Obtener el tipo de ítem
    @Override
    public int getViewType() {
        return 1;
    }
}
