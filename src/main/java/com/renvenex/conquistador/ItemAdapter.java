package com.renvenex.conquistador;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

// Adaptador para los items de la lista de los medios
class ItemAdapter extends ArrayAdapter<ListItem> {
    // Contexto de la actividad relacionada
    private Context context;
    // Items a ser cargados en la lista de items
    private ArrayList<ListItem> items;
    // Estados para establecer el color de los ítems
    private int[][] stateColorKeys;
    // Colores para establecer el color de los ítems
    private int[] stateColors;
    // Color aplicado al título de un ítem
    private ColorStateList titleColors;
    // Color aplicado al subtítulo de un ítem
    private ColorStateList subtitleColors;

    // Constructor
    // @context Contexto de la actividad relacionada
    // @items Items a ser cargados en la lista de items
    ItemAdapter(Context context, ArrayList<ListItem> items) {
        // Layout resource 0 because getView inflates its own layout for each item type.
        super(context, 0, items);
        this.context = context;
        this.items = items;
        // Aplicar los colores
        int primario = AppUtils.getThemeColor(context, AppColors.primario);
        int secundario = AppUtils.getThemeColor(context, AppColors.secundario);
        int terciario = AppUtils.getThemeColor(context, AppColors.terciario);
        int acento = AppUtils.getThemeColor(context, AppColors.acent);
        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback. Activated wins over pressed.
        stateColorKeys = new int[][]{{android.R.attr.state_activated}, {android.R.attr.state_pressed}, {}};
        // The icon uses tertiary both when pressed and at rest, and turns accent only when
        // activated.
        stateColors = new int[]{acento, terciario, terciario};
        // Titles: accent when activated, tertiary when pressed, primary otherwise.
        titleColors = new ColorStateList(stateColorKeys, new int[]{acento, terciario, primario});
        subtitleColors = new ColorStateList(stateColorKeys, new int[]{acento, terciario, secundario});
    }

    // Obtener el tipo de ítem en base a su posición
    @Override
    public int getItemViewType(int position) {
        // Returned values must be 0 or 1, below getViewTypeCount, or ListView recycling breaks.
        return items.get(position).getViewType();
    }

    // Obtener la vista del ítem a partir de los items de los medios
    // @convertView Vista del ítem a ser reutilizada. Puede llegar nula
    // @position Posición del ítem
    // @parent Vista contenedora de la vista del ítem
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Mostrar el layout correspondiente según el tipo de ítem
        switch (getItemViewType(position)) {
            // Es una cabecera de categoría
            case 0:
                // ListView only recycles a view into a row of the same type, so the tag is always
                // the matching holder.
                HeaderViewHolder headerViewHolder;
                if (convertView == null) {
                    headerViewHolder = new HeaderViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.inc_item_cab_medios, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    headerViewHolder.titleView = convertView.findViewById(R.id.titulo_categoria);
                    convertView.setTag(headerViewHolder);
                } else {
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }
                // Asignar la información del ítem a la vista correspondiente
                ListItem headerItem = items.get(position);
                if (headerItem != null) {
                    // Assumes every item of type 0 is a CategoryItem.
                    headerViewHolder.item = (CategoryItem) headerItem;
                    // Aplicar formato al título de la categoría
                    String formattedCategory = AppUtils.formatDateTime(getContext(), headerViewHolder.item.categoryKey);
                    // Aplicar el formato si se logró obtener la fecha
                    if (formattedCategory != null) {
                        headerViewHolder.titleView.setText(formattedCategory);
                        // Setting the font on every bind is cheap because the typeface is cached.
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_negrita), headerViewHolder.titleView);
                    }
                }
                break;
            // Ítem de un medio
            case 1:
                RecordingViewHolder recordingViewHolder;
                if (convertView == null) {
                    recordingViewHolder = new RecordingViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.inc_item_grabacion, parent, false);
                    recordingViewHolder.divider = convertView.findViewById(R.id.divisor);
                    recordingViewHolder.imageView = convertView.findViewById(R.id.imagenItem);
                    recordingViewHolder.titleView = convertView.findViewById(R.id.tituloItem);
                    recordingViewHolder.subtitleView = convertView.findViewById(R.id.subtituloItem);
                    convertView.setTag(recordingViewHolder);
                } else {
                    recordingViewHolder = (RecordingViewHolder) convertView.getTag();
                }
                // Asignar la información del ítem a la vista correspondiente
                ListItem item = items.get(position);
                if (item != null) {
                    recordingViewHolder.item = (RecordingItem) item;
                    // Obtener la imagen del ítem
                    Drawable imagen = ContextCompat.getDrawable(context, R.drawable.ic_mic);
                    if (imagen != null) {
                        imagen.mutate();
                        // Dar formato al icono
                        TintedDrawable icono = new TintedDrawable(imagen, stateColorKeys, stateColors);
                        recordingViewHolder.imageView.setImageDrawable(icono);
                    }
                    // Asignar el título
                    String titulo = recordingViewHolder.item.title;
                    if (titulo != null) {
                        recordingViewHolder.titleView.setText(titulo);
                        recordingViewHolder.titleView.setTextColor(titleColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), recordingViewHolder.titleView);
                    }
                    // Asignar el subtítulo
                    String subtitulo = recordingViewHolder.item.subtitle;
                    if (subtitulo != null) {
                        recordingViewHolder.subtitleView.setText(subtitulo);
                        recordingViewHolder.subtitleView.setTextColor(subtitleColors);
                        AppUtils.applyFontToTextView(context, context.getString(R.string.fuente_fina), recordingViewHolder.subtitleView);
                    }
                    // Verificar si el ítem no mostrará un separador
                    if (recordingViewHolder.item.hideDivider)
                        recordingViewHolder.divider.setVisibility(View.GONE);
                    else
                        recordingViewHolder.divider.setVisibility(View.VISIBLE);
                    // Indicar como seleccionado a este ítem si es el que se está mostrando
                    if (AppUtils.currentMedia != null && AppUtils.currentMedia.id != null && recordingViewHolder.item.id.equals(AppUtils.currentMedia.id) && !MediaService.isLiveMode()) {
                        try {
                            ((ListView) parent).setItemChecked(position, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    // Cantidad de vistas, una para cada tipo de ítem (categoría y medio)
    @Override
    public int getViewTypeCount() {
        // Two view types: category header (0) and media item (1).
        return 2;
    }

    // Contiene todas las vistas de los ítems de los medios
    private class RecordingViewHolder {
        // Item con todos los datos
        RecordingItem item;
        // Separador
        View divider;
        // Imagen del ítem
        ImageView imageView;
        // Título del ítem
        TextView titleView;
        // Subtítulo del ítem
        TextView subtitleView;
    }

    // Contiene todas las vistas de los ítems de las categorías
    private class HeaderViewHolder {
        // Item con todos los datos
        CategoryItem item;
        // Título del ítem
        TextView titleView;
    }

}
