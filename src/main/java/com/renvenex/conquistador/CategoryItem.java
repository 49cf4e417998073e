package com.renvenex.conquistador;

// Contiene la información de una categoría
class CategoryItem implements ListItem {
    // Categoría del ítem
    String categoryKey;

    // Constructor
    // @categoryKey Categoría del ítem
    CategoryItem(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    // Obtener el tipo de ítem
    @Override
    public int getViewType() {
        // Type 0 selects the category header layout in ItemAdapter.
        return 0;
    }
}
