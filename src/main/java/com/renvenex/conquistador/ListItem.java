package com.renvenex.conquistador;

// Ítem de la lista, implementado por las clases CategoryItem y RecordingItem
interface ListItem {
    // Obtener el tipo del ítem
    int getViewType();
}
