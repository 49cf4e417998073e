/*
 * Shows a station's recorded programs. onCreate sets up the toolbar and an empty list, then
 * fetches grabURL as text with Ion. The callback either shows alert 1 or passes the body to
 * showRecordings, which adds day headers and recordings to the adapter. Tapping a recording stores
 * its id in AppUtils.currentMedia and hands its URL, title, subtitle and the large logo to
 * AppUtils.startMediaService.
 */
package com.renvenex.conquistador;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// Programas grabados de la emisora: descarga la lista de grabURL, la agrupa por día y reproduce la
// grabación elegida. La lista es un arreglo JSON de objetos con id, titulo, subtitulo, fecha
// (M/d/yyyy HH:mm:ss a) y url.
public class ActiGrabaciones extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Starts empty; showRecordings fills it once the download succeeds, and onItemClick reads it
     * by position.
     */
    private ItemAdapter adaptador;
    /**
     * Large logo from the "logoGrande" extra, null when absent; it is passed with each recording
     * to the media service.
     */
    private String logoG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, getWindow(), AppColors.primaryDark);
        setContentView(R.layout.actividad_grabaciones);

        Bundle extra = getIntent().getExtras();
        logoG = AppUtils.getStringOrDefault(extra, "logoGrande", null);

        Toolbar barra = findViewById(R.id.barra_grabaciones);
        barra.setTitle(getString(R.string.prog_grabados_msj).toUpperCase());
        barra.setSubtitle(AppUtils.getStringOrDefault(extra, "nombreMedio", null));

        ListView lista = findViewById(R.id.lista_grabaciones);
        adaptador = new ItemAdapter(this, new ArrayList<ListItem>());
        lista.setAdapter(adaptador);
        lista.setOnItemClickListener(this);

        Ion.with(this)
                .load(AppUtils.getStringOrDefault(extra, "grabURL", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null)
                            DialogHelper.showAlertDialog(getSupportFragmentManager(), 1, false, true, true);
                        else
                            showRecordings(result);
                    }
                });
    }

    // Agrega una cabecera por día y luego sus grabaciones; la última de cada día va sin separador
    private void showRecordings(String json) {
        // Items go into a local list that reaches the adapter only after the whole array parses,
        // so a malformed entry anywhere shows alert 5 and leaves the list empty rather than half
        // filled.
        ArrayList<ListItem> items = new ArrayList<>();
        try {
            JSONArray grabaciones = new JSONArray(json);
            String diaAnterior = null;
            RecordingItem anterior = null;
            for (int i = 0; i < grabaciones.length(); i++) {
                JSONObject grabacion = grabaciones.getJSONObject(i);
                String fecha = grabacion.getString("fecha");
                // The day is the text before the first space of fecha, so entries on the same date
                // with different times share one header. Only the previous entry is compared, so a
                // day that reappears after another day gets a second header.
                String dia = fecha.split(" ")[0];
                if (!dia.equals(diaAnterior)) {
                    // Before a new header, the previous day's last recording loses its divider.
                    // For example, days A, A, B give header A, rec1, rec2 (hidden), header B,
                    // rec3, and rec3 is then hidden by the check after the loop.
                    if (anterior != null)
                        anterior.hideDivider = true;
                    items.add(new CategoryItem(fecha));
                    diaAnterior = dia;
                }
                anterior = new RecordingItem(grabacion.getString("id"), grabacion.getString("titulo"),
                        grabacion.optString("subtitulo", null), grabacion.getString("url"));
                items.add(anterior);
            }
            if (anterior != null)
                anterior.hideDivider = true;
        } catch (JSONException e) {
            DialogHelper.showAlertDialog(getSupportFragmentManager(), 5, false, true, true);
            return;
        }
        adaptador.addAll(items);
    }

    // Reproduce la grabación tocada; la lista la marca como elegida
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = adaptador.getItem(position);
        // Taps on day headers do nothing.
        if (!(item instanceof RecordingItem))
            return;
        RecordingItem grabacion = (RecordingItem) item;
        AppUtils.currentMedia = new CurrentMedia(grabacion.id);
        AppUtils.startMediaService(this, grabacion.url, grabacion.title, grabacion.subtitle, logoG, false, true);
    }
}
