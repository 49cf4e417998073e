/*
 * Main screen of the app, built from the launch extras that describe one media outlet: stream URL,
 * contact data, up to four web pages and social links. initialize reads those extras, then builds
 * the toolbar, the navigation drawer and the player bar, and shows the first page. Picking a
 * drawer item swaps the single fragment in the content container, or opens another screen. The
 * activity binds to MediaService between onStart and onStop, and the binding registers
 * PlaybackListener, which redraws the player bar. The shown fragments call back into the activity
 * to toggle the loading overlay and the dialogs. The visible fragment and the selected item id are
 * saved and restored across recreation.
 */
package com.renvenex.conquistador;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ActiPrincipal extends AppCompatActivity
        implements View.OnClickListener, HomeFragment.HomeListener, ContactFragment.ContactListener, WebPageFragment.WebPageListener {

    /**
     * Serves both as the tag passed to transaction.replace and as the Bundle key for
     * putFragment/getFragment, so the fragment saved in onSaveInstanceState is the one found again
     * in initialize.
     */
    private final String F_PRINCIPAL = "FRAGMENTO_PRINCIPAL";
    private final String I_ITEM_MENU = "ID_ITEM_MENU";
    /**
     * LOGO also names the launch extra holding the logo. The others are only argument keys put
     * into the bundles handed to the fragments.
     */
    private final String LOGO = "logo";
    private final String GRABACIONES = "grabaciones_url";
    private final String TITULO = "titulo";
    private final String MEDIO = "medio";

    /**
     * Built in initialize. onStart binds with it and onDestroy stops the service with it, so it
     * stays null until initialize has run.
     */
    private Intent servicio;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private RelativeLayout contProgreso;
    private ProgressBar progreso;
    private TextView centro;
    private TextView subtitulo;
    private String logoG, idMedio, nombreMedio;
    private int colorAcent;
    // solo es verdadero en el primer lanzamiento de la actividad
    private boolean inicial = false;
    private Menu menu;
    private NavigationView nvView;
    /**
     * Id of the drawer item whose page is shown; 0 until a selection sets it. The drawer listener
     * compares taps against it to skip reselecting the current page, and it is saved and restored
     * with the instance state.
     */
    private int idItemMenu;
    private String iframe_label, iframe_url, iframe2_label, iframe2_url, iframe3_label, iframe3_url, iframe4_label, iframe4_url, grabURL, streamURL, descripcion, direccion, telefono, email, web, face, twi, insta, whatsapp;
    /**
     * The fragment currently placed in the content container. It is reused as is when restoring,
     * and also when a new fragment cannot be created.
     */
    private Fragment fragmento = null;
    private PlayerCallback callback = new PlaybackListener();
    /**
     * serviceBound is also set from bindService's return value in onStart, which keeps onStart
     * from binding twice.
     */
    private boolean habilitarVideo, habilitarGrabaciones, serviceBound = false;
    /**
     * Built in initialize and shared by the drawer item text, the drawer item icons and the social
     * buttons.
     */
    private ColorStateList estadoColor;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only while MediaService hands out a MediaBinder from its bind call.
            MediaService servicioMedios = ((MediaService.MediaBinder) service).getService();
            serviceBound = true;
            servicioMedios.setLiveListener(callback);
            // Si el servicio ya está activo, refleja el estado actual en la Actividad
            if (MediaService.isLiveMode()) {
                // Without this, a service that was already playing before the bind would leave the
                // bar showing its default text until the next player event.
                updatePlayerState(MediaService.playState);
            }
            boolean autoplay = AppUtils.getBooleanPref(ActiPrincipal.this, "AUTOPLAY", true);
            // solo si es el primer lanzamiento de la app
            if (inicial && !MediaService.isActive() && autoplay) {
                // The !isActive check stops a stream that is already running from being restarted
                // when the activity is opened again.
                AppUtils.startMediaService(ActiPrincipal.this, streamURL, nombreMedio, null, logoG, true, true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    private ImageButton play_pause;

    /**
     * Toggles the live stream. It stops when the service is active in live mode; otherwise it
     * starts the stream. So an active service that is not in live mode gets the live stream
     * started instead.
     */
    private void playPause() {
        if (MediaService.isLiveMode() && MediaService.isActive()) {
            stopPlayback();
        } else {
            AppUtils.startMediaService(this, streamURL, nombreMedio, null, logoG, true, true);
        }
    }

    /**
     * The order matters. The extras must be read before setupToolbar and setupPlayerBar use
     * nombreMedio. The toolbar and drawer must exist before setupNavigation builds mDrawerToggle.
     * The menu must exist before the first selectMenuItem.
     */
    private void initialize(Bundle state) {
        // Indica si el Modo Ahorro de Energía está activado
        if (AppUtils.isPowerSaveOn(this)) {
            Toast.makeText(this, getString(R.string.powerSaver), Toast.LENGTH_LONG).show();
        }

        int colorPrim = AppUtils.getThemeColor(this, AppColors.primario);
        colorAcent = AppUtils.getThemeColor(this, AppColors.acent);

        // Obtenemos variables pasadas
        Bundle extra = getIntent().getExtras();
        // The title falls back to the app name, so nombreMedio is never null for the toUpperCase
        // calls later on.
        nombreMedio = AppUtils.getStringOrDefault(extra, "titulo", getString(R.string.appConfigNombre));
        streamURL = AppUtils.getStringOrDefault(extra, "stream_url", null);
        idMedio = AppUtils.getStringOrDefault(extra, "medio", null);
        descripcion = AppUtils.getStringOrDefault(extra, "descripcion", null);
        logoG = AppUtils.getStringOrDefault(extra, LOGO, null);
        direccion = AppUtils.getStringOrDefault(extra, "direccion", null);
        telefono = AppUtils.getStringOrDefault(extra, "telefono", null);
        email = AppUtils.getStringOrDefault(extra, "email", null);
        web = AppUtils.getStringOrDefault(extra, "web", null);
        iframe_label = AppUtils.getStringOrDefault(extra, "iframe_label", null);
        iframe_url = AppUtils.getStringOrDefault(extra, "iframe_url", null);
        iframe2_label = AppUtils.getStringOrDefault(extra, "iframe2_label", null);
        iframe2_url = AppUtils.getStringOrDefault(extra, "iframe2_url", null);
        iframe3_label = AppUtils.getStringOrDefault(extra, "iframe3_label", null);
        iframe3_url = AppUtils.getStringOrDefault(extra, "iframe3_url", null);
        iframe4_label = AppUtils.getStringOrDefault(extra, "iframe4_label", null);
        iframe4_url = AppUtils.getStringOrDefault(extra, "iframe4_url", null);
        grabURL = AppUtils.getStringOrDefault(extra, "grabaciones_url", null);
        face = AppUtils.getStringOrDefault(extra, "facebook", null);
        twi = AppUtils.getStringOrDefault(extra, "twitter", null);
        insta = AppUtils.getStringOrDefault(extra, "instagram", null);
        // With no extras at all, video and recordings stay off but the drawer menu stays on, since
        // habilitarMenu defaults to true.
        habilitarVideo = extra != null && extra.getBoolean("video", false);
        habilitarGrabaciones = extra != null && extra.getBoolean("grabaciones", false);
        boolean habilitarMenu = extra == null || extra.getBoolean("habilitar_menu", true);
        whatsapp = AppUtils.getStringOrDefault(extra, "whatsapp", null);

        servicio = new Intent(this, MediaService.class);

        // En Android Oreo se inicia el servicio de inmediato
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later the service is started at once with no stream data. Here the
            // stream only begins on autoplay or a press of play.
            AppUtils.startMediaService(this, null, null, null, null, true, false);
        }

        contProgreso = findViewById(R.id.contenedor_progreso_principal);
        progreso = findViewById(R.id.rueda_progreso_principal);
        // SRC_IN tints the spinner's indeterminate drawable with the accent colour.
        Drawable d = progreso.getIndeterminateDrawable();
        d.setColorFilter(colorAcent, PorterDuff.Mode.SRC_IN);

        centro = findViewById(R.id.txt_centro);

        // Colores para los estados checked/pressed
        int[][] colorStates = new int[][]{
                new int[]
                        {android.R.attr.state_checked}, // checked
                new int[]
                        {android.R.attr.state_pressed}, // pressed
                new int[0] // default
        };

        // Colours pair with colorStates by index, and the first matching state set wins. So a
        // checked item stays colorPrim even while pressed; a pressed item, or one with no listed
        // state, gets colorAcent.
        int[] colors = new int[]{
                colorPrim, colorAcent, colorAcent
        };

        estadoColor = new ColorStateList(colorStates, colors);

        // Set the toolbar
        setupToolbar();

        // Must be read before lockDrawer or setupNavigation, both of which use drawer.
        drawer = findViewById(R.id.drawer_layout);

        // Menú del Navigation Drawer solo si está habilitado
        if (!habilitarMenu)
            lockDrawer();
        else
            setupNavigation();

        // Configuramos la barra del reproductor
        setupPlayerBar();

        // Si la actividad se crea por primera vez
        if (state == null) {
            // activamos la opción por defecto del Drawer
            inicial = true;
            // Item 0 is the home item, added first in setupNavigation, so a fresh launch lands on
            // HomeFragment through the default branch. With the drawer disabled, menu stays null;
            // HomeFragment is then built with only the logo argument and the title is nombreMedio.
            selectMenuItem(menu != null ? menu.getItem(0) : null);
        }
        // obtenemos la última instancia el fragmento visible
        else {
            // No fragment is created here: the saved one is looked up by F_PRINCIPAL and
            // recommitted by showMenuItem with isNewNavigation false, which also restores the
            // toolbar title.
            fragmento = getSupportFragmentManager().getFragment(state, F_PRINCIPAL);
            idItemMenu = state.getInt(I_ITEM_MENU);
            showMenuItem(menu != null ? menu.findItem(idItemMenu) : null, false);
        }
    }

    // Devuelve false si el ítem abrió otra pantalla y la página quedó como estaba
    private boolean selectMenuItem(MenuItem menuItem) {
        return showMenuItem(menuItem, true);
    }

    /**
     * With isNewNavigation true, it picks a fragment class and arguments from the item id, then
     * commits it. With false, it recommits the current fragmento. It returns false only when no
     * fragment class was chosen, that is for the WhatsApp contact and the recordings screen, which
     * open another activity and leave the page as it is.
     */
    private boolean showMenuItem(MenuItem menuItem, boolean isNewNavigation) {

        String tituloPrincipal;
        // si se requiere selecionar un nuevo menu y crear el fragmento
        if (isNewNavigation) {
            Bundle bundle = new Bundle();
            Class<? extends Fragment> fragmentClass = null;

            if (menuItem == null) {
                fragmentClass = HomeFragment.class;
                bundle.putString(LOGO, logoG);
            } else {
                switch (menuItem.getItemId()) {
                    case R.id.nav_config:
                        fragmentClass = ConfigFragment.class;
                        break;
                    case R.id.nav_contacto:
                        if (whatsapp != null) {
                            // quitamos caracteres especiales
                            String numero = whatsapp.replaceAll("\\+", "");
                            numero = numero.replaceAll(" ", "");
                            numero = numero.replaceAll("-", "");

                            String urlCont = "https://wa.me/" + numero + "?text=V\u00eda App: ";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlCont)));
                            // The ANIMACIONES preference defaults to true.
                            // overridePendingTransition must follow startActivity to apply to that
                            // transition, and (0, 0) turns the animation off.
                            if (AppUtils.getBooleanPref(this, "ANIMACIONES", true))
                                overridePendingTransition(R.anim.acti_desde_derecha, R.anim.acti_hacia_izquierda);
                            else overridePendingTransition(0, 0);
                        } else {
                            fragmentClass = ContactFragment.class;
                            bundle.putString(MEDIO, idMedio);
                        }
                        break;
                    case R.id.nav_grabaciones:
                        // The recordings screen receives its data under its own extra names, not
                        // the fragment argument keys.
                        Intent intento = new Intent(this, ActiGrabaciones.class);
                        intento.putExtra("idMedio", idMedio);
                        intento.putExtra("nombreMedio", nombreMedio);
                        intento.putExtra("grabURL", grabURL);
                        intento.putExtra("logoGrande", logoG);
                        AppUtils.startActivitySafely(this, intento);
                        if (AppUtils.getBooleanPref(this, "ANIMACIONES", true))
                            overridePendingTransition(R.anim.acti_desde_derecha, R.anim.acti_hacia_izquierda);
                        else overridePendingTransition(0, 0);
                        break;
                    case R.id.nav_info:
                        fragmentClass = InfoFragment.class;
                        bundle.putString(TITULO, nombreMedio);
                        bundle.putString("descripcion", descripcion);
                        bundle.putString("direccion", direccion);
                        bundle.putString("telefono", telefono);
                        bundle.putString("email", email);
                        bundle.putString("web", web);
                        break;
                    case R.id.nav_iframe:
                        // The four web-page items share WebPageFragment and differ only in the
                        // URL_PAGINA argument.
                        fragmentClass = WebPageFragment.class;
                        bundle.putString("URL_PAGINA", iframe_url);
                        break;
                    case R.id.nav_iframe2:
                        fragmentClass = WebPageFragment.class;
                        bundle.putString("URL_PAGINA", iframe2_url);
                        break;
                    case R.id.nav_iframe3:
                        fragmentClass = WebPageFragment.class;
                        bundle.putString("URL_PAGINA", iframe3_url);
                        break;
                    case R.id.nav_iframe4:
                        fragmentClass = WebPageFragment.class;
                        bundle.putString("URL_PAGINA", iframe4_url);
                        break;
                    // Covers nav_home and any id not listed. It also rechecks the first item and
                    // forces idItemMenu to nav_home, so the toolbar shows nombreMedio.
                    default:
                        if (menu != null) menu.getItem(0).setChecked(true);
                        idItemMenu = R.id.nav_home;
                        fragmentClass = HomeFragment.class;
                        bundle.putString(LOGO, logoG);
                        bundle.putString(GRABACIONES, grabURL);
                        bundle.putString(TITULO, nombreMedio);
                        bundle.putString(MEDIO, idMedio);
                        break;
                }

                // Funciones de Analytics
                if (!getResources().getBoolean(R.bool.appConfigModoPrueba)) {
                    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(this);
                    Bundle analytics_bundle = new Bundle();
                    analytics_bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(menuItem.getItemId()));
                    analytics_bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, menuItem.getTitle().toString());
                    analytics_bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Principal");
                    firebase.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analytics_bundle);
                }
            }

            // If the fragment cannot be created, the error is only printed and the previous
            // fragmento is used in the transaction. Sin fragmento nuevo (WhatsApp, grabaciones)
            // la página y el título quedan como estaban.
            if (fragmentClass != null) {
                try {
                    // Class.newInstance needs a public no-argument constructor on each fragment
                    // class.
                    fragmento = fragmentClass.newInstance();
                    fragmento.setArguments(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else return false;
        }

        // Insertamos el fragmento
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // commit is asynchronous, so the fragment is attached after this method returns.
        transaction.replace(R.id.contenedor_fragmento, fragmento, F_PRINCIPAL);
        transaction.commit();

        // si hay una vista con el foco ocultamos el teclado
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Cambiamos de titulo el Toolbar
        if (idItemMenu != 0 && idItemMenu != R.id.nav_home && menuItem != null)
            tituloPrincipal = menuItem.getTitle().toString();
        else tituloPrincipal = nombreMedio;
        // Indicamos el titulo seleccionado
        toolbar.setTitle(tituloPrincipal.toUpperCase());
        return true;
    }

    /**
     * Connecting, playing and buffering all switch the button to the stop icon, so the next press
     * stops. Disconnected restores play. Error and finished only show a toast and leave the
     * subtitle and icon as they were.
     */
    private void updatePlayerState(PlayerState estado) {
        String msj;
        switch (estado) {
            case desconectado:
                subtitulo.setText(getString(R.string.desconectado_msj));
                play_pause.setImageResource(R.drawable.ic_play);
                break;
            case conectando:
                subtitulo.setText(getString(R.string.conectando_msj));
                play_pause.setImageResource(R.drawable.ic_stop);
                break;
            case reproduciendo:
                subtitulo.setText(getString(R.string.reproduciendo_msj));
                play_pause.setImageResource(R.drawable.ic_stop);
                break;
            case almacenando:
                subtitulo.setText(getString(R.string.almacenando_msj));
                play_pause.setImageResource(R.drawable.ic_stop);
                break;
            case error:
                msj = getString(R.string.appConfigNombre) + ": " + getString(R.string.error_conexion) + ".";
                Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();
                break;
            case finalizado:
                msj = getString(R.string.appConfigNombre) + ": " + getString(R.string.final_archivo_msj) + ".";
                Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void lockDrawer() {
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The stop is sent as a start command carrying the stop action, so the service receives it
     * through its start path. On Oreo and later this uses startForegroundService.
     */
    private void stopPlayback() {
        Intent playerIntent = new Intent(this, MediaService.class);
        playerIntent.setAction("com.renvenex.conquistador.accionStop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(playerIntent);
        else
            startService(playerIntent);
    }

    /**
     * Reads nombreMedio, so it must run after the extras are read.
     */
    private void setupToolbar() {
        // Set the toolbar
        toolbar = findViewById(R.id.barra_herramientas);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setTitle(nombreMedio.toUpperCase());
            }

            TextView tv = null;
            // The first TextView child of the toolbar is taken as the title view to get the bold
            // font. If there is none, tv stays null when passed on.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View childView = toolbar.getChildAt(i);
                if (childView instanceof TextView) {
                    tv = (TextView) childView;
                    break;
                }
            }
            AppUtils.applyFontToTextView(this, getString(R.string.fuente_negrita), tv);
        }
    }

    /**
     * Each button pairs with the URL at the same index. A button is shown and wired only when its
     * URL matches AppConstants.url. The header is attached only if at least one button is shown.
     * Example: valid Facebook and Instagram links with a null Twitter link show two buttons and
     * add the header.
     */
    private void addSocialButtons() {
        if (nvView == null) return;
        View headerView = getLayoutInflater().inflate(R.layout.inc_cm, nvView, false);

        int botonesVisibles = 0;
        String[] urls = new String[]{face, twi, insta};
        int[] ids = new int[]{R.id.btn_facebook, R.id.btn_twitter, R.id.btn_instagram};

        // getDefaultColor gives the colour for the empty state set, which is colorAcent here.
        int color = estadoColor.getDefaultColor();
        // Establecemos los botones a mostrar o no
        for (int i = 0; i < ids.length; i++) {
            ImageButton boton = headerView.findViewById(ids[i]);
            if (boton != null && urls[i] != null && AppUtils.matchesPattern(urls[i], AppConstants.url)) {
                boton.setVisibility(View.VISIBLE);
                boton.setOnClickListener(this);
                boton.setColorFilter(color);
                botonesVisibles++;
            }
        }

        if (botonesVisibles > 0) nvView.addHeaderView(headerView);
    }

    /**
     * If the drawer or navigation view is missing, the drawer is locked instead. Items go into
     * group 0 in this order: home, contact, then optional recordings and web pages. Config and
     * info go into group 1 after them.
     */
    private void setupNavigation() {
        nvView = findViewById(R.id.nav_view);
        if (drawer == null || nvView == null) {
            lockDrawer();
            return;
        }
        nvView.setItemTextColor(estadoColor);
        nvView.setItemIconTintList(estadoColor);

        // Agregamos los items del menú
        String menuTitle;
        menu = nvView.getMenu();
        menuTitle = getString(R.string.menu_escuchar).toUpperCase();
        menu.add(0, R.id.nav_home, 0, menuTitle).setCheckable(true);

        // The contact title switches to the WhatsApp wording when a number was passed, matching
        // the nav_contacto branch of showMenuItem.
        menuTitle = whatsapp == null
                ? getString(R.string.menu_contacto).toUpperCase()
                : getString(R.string.menu_contacto_whatsapp).toUpperCase();

        menu.add(0, R.id.nav_contacto, 0, menuTitle).setCheckable(true);

        // Recordings need both the enable flag and a URL that matches AppConstants.url.
        if (habilitarGrabaciones) {
            if (grabURL != null && AppUtils.matchesPattern(grabURL, AppConstants.url)) {

                menu.add(0, R.id.nav_grabaciones, 0, getString(R.string.prog_grabados_msj).toUpperCase()).setCheckable(true);
            }
        }

        // Agregar Página 1
        if (iframe_label != null && !iframe_label.trim().isEmpty()) {
            if (iframe_url != null && AppUtils.matchesPattern(iframe_url, AppConstants.url)) {
                // Agregamos una página web en el menu
                menu.add(0, R.id.nav_iframe, 0, AppUtils.translateMenuTitle(this, iframe_label).toUpperCase()).setCheckable(true);
            }
        }

        // Agregar Página 2
        if (iframe2_label != null && !iframe2_label.trim().isEmpty()) {
            if (iframe2_url != null && AppUtils.matchesPattern(iframe2_url, AppConstants.url)) {
                // Agregamos una página web en el menu
                menu.add(0, R.id.nav_iframe2, 0, AppUtils.translateMenuTitle(this, iframe2_label).toUpperCase()).setCheckable(true);
            }
        }

        // Agregar Página 3
        if (iframe3_label != null && !iframe3_label.trim().isEmpty()) {
            if (iframe3_url != null && AppUtils.matchesPattern(iframe3_url, AppConstants.url)) {
                // Agregamos una página web en el menu
                menu.add(0, R.id.nav_iframe3, 0, AppUtils.translateMenuTitle(this, iframe3_label).toUpperCase()).setCheckable(true);
            }
        }

        // Agregar Página 4
        if (iframe4_label != null && !iframe4_label.trim().isEmpty()) {
            if (iframe4_url != null && AppUtils.matchesPattern(iframe4_url, AppConstants.url)) {
                // Agregamos una página web en el menu
                menu.add(0, R.id.nav_iframe4, 0, AppUtils.translateMenuTitle(this, iframe4_label).toUpperCase()).setCheckable(true);
            }
        }

        menuTitle = getString(R.string.menu_config).toUpperCase();
        menu.add(1, R.id.nav_config, 0, menuTitle).setCheckable(true);

        menuTitle = getString(R.string.menu_info).toUpperCase();
        menu.add(1, R.id.nav_info, 0, menuTitle).setCheckable(true);

        AppUtils.applyFontToMenu(this, getString(R.string.fuente_fina), menu);

        // Definimos la acción a hacer al hacer clic en cada item
        nvView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The id is set before selectMenuItem so showMenuItem can pick the item's title,
                // then reverted if nothing replaced the page. Example: on Info, tapping Recordings
                // opens that screen, idItemMenu goes back to nav_info, and false is returned so
                // Recordings is not highlighted.
                if (menuItem.getItemId() != idItemMenu) {
                    int idActual = idItemMenu;
                    idItemMenu = menuItem.getItemId();
                    // WhatsApp y las grabaciones abren otra pantalla: la página sigue, y su ítem también
                    if (!selectMenuItem(menuItem)) idItemMenu = idActual;
                }
                drawer.closeDrawers();
                return menuItem.getItemId() == idItemMenu;
            }
        });

        // The empty open and close overrides add nothing to the toggle. It is there for the
        // toolbar's drawer icon and is kept in sync in onPostCreate and onConfigurationChanged.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.mostrar_menu,
                R.string.ocultar_menu
        ) {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };

        drawer.addDrawerListener(mDrawerToggle);

        // Indicamos el layout superior del menu
        addSocialButtons();

        // Muestra el menu lateral solo la primera vez
        boolean mostrarMenu = AppUtils.getBooleanPref(this, "MOSTRAR_MENU", true);
        if (mostrarMenu) {
            drawer.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            boolean animar = AppUtils.getBooleanPref(ActiPrincipal.this, "ANIMACIONES", true);
                            drawer.openDrawer(Gravity.START, animar);
                        }
                    },
                    900
            );
            // desactivamos el valor
            AppUtils.saveBoolean(this, "MOSTRAR_MENU", false);
        }
    }

    /**
     * Returns early when the bar is missing from the layout, leaving play_pause and subtitulo
     * null.
     */
    private void setupPlayerBar() {
        View contReproductor = findViewById(R.id.reproductor_principal);
        if (contReproductor == null) return;

        contReproductor.setBackgroundColor(AppUtils.getThemeColor(this, AppColors.fondoRepro));

        // Boton Play-Pause de la barra del reproductor
        play_pause = findViewById(R.id.play_pause_repro);
        if (play_pause != null) {
            play_pause.setOnClickListener(this);
            play_pause.setColorFilter(colorAcent);
            AppUtils.tintBackground(play_pause, colorAcent);
        }

        // LinearLayout para abrir información de la radio
        LinearLayout contInfoRepro = findViewById(R.id.contenedor_info_repro);
        if (contInfoRepro != null) contInfoRepro.setOnClickListener(this);

        // TextView de título de la radio en el reproductor
        TextView titulo = findViewById(R.id.titulo_repro);
        if (titulo != null) {

            titulo.setText(nombreMedio.toUpperCase());
            // A TextView must be selected for marquee scrolling to run, so long titles can scroll.
            titulo.setSelected(true);
            AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), titulo);
        }

        // TextView de Estado de la radio
        subtitulo = findViewById(R.id.subtitulo_repro);
        if (subtitulo != null) {
            subtitulo.setSelected(true);
            AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), subtitulo);
        }

        // Botón de video-streaming en el reproductor
        ImageButton btn_video_repro = findViewById(R.id.btn_video_repro);
        if (btn_video_repro != null) {
            // The video button is made visible and clickable only when the launch extras enable
            // video.
            if (habilitarVideo) {
                btn_video_repro.setColorFilter(colorAcent);
                btn_video_repro.setOnClickListener(this);
                btn_video_repro.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Code 0 is ignored and code 17 gets a toast. Any other code first closes open dialogs, so
     * only one alert is shown.
     */
    @Override
    public void onError(int errCode) {
        if (errCode != 0) {
            if (errCode == 17) {
                Toast.makeText(this, "ERROR_VALOR_MEDIO", Toast.LENGTH_SHORT).show();
            } else {
                DialogHelper.dismissDialogs(getSupportFragmentManager());
                DialogHelper.showAlertDialog(getSupportFragmentManager(), errCode, false, false, true);
            }
        }
    }

    @Override
    public void onError(String msj) {
        progreso.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgress(int porcentaje) {
    }

    @Override
    public void onResponse(String respuesta) {
        DialogHelper.dismissDialogs(getSupportFragmentManager());
        // The reply is compared after trimming, so "OK" with surrounding whitespace or a newline
        // still counts as success.
        if (respuesta != null && respuesta.trim().equals("OK")) {
            DialogHelper.showAlertDialog(getSupportFragmentManager(), 14, false, true, false);
        } else {
            DialogHelper.showAlertDialog(getSupportFragmentManager(), 20, 15, false, true, false);
        }
    }

    @Override
    public void onReset() {
        contProgreso.setVisibility(View.VISIBLE);
        progreso.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSending() {
        // The dialog opened here is closed again by dismissDialogs in onResponse or onError(int).
        DialogHelper.showAlertDialog(getSupportFragmentManager(), 13, true, false, false);
    }

    @Override
    public void onPageLoaded() {
        contProgreso.setVisibility(View.GONE);
    }

    @Override
    public void onHomeReady() {
        contProgreso.setVisibility(View.GONE);
        centro.setVisibility(View.INVISIBLE);
        AppUtils.applyFontToTextView(this, getString(R.string.fuente_fina), centro);
        progreso.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShowProgress() {
        contProgreso.setVisibility(View.VISIBLE);
        progreso.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaused() {
        contProgreso.setVisibility(View.GONE);
        progreso.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the service is active, the task is sent to the background instead of finishing.
        // Finishing would run onDestroy, which stops the service and cuts playback.
        final boolean enReproduccion = MediaService.isActive();
        if (enReproduccion) {
            try {
                moveTaskToBack(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intento;
        switch (v.getId()) {
            case R.id.play_pause_repro:
                playPause();
                break;
            case R.id.contenedor_info_repro:
                // Tapping the station info goes back to home, unless home is already shown.
                if (menu != null && idItemMenu != R.id.nav_home) {
                    selectMenuItem(menu.getItem(0));
                }
                break;
            case R.id.btn_facebook:
                intento = new Intent(Intent.ACTION_VIEW, Uri.parse(face));
                AppUtils.startActivitySafely(this, intento);
                break;
            case R.id.btn_twitter:
                intento = new Intent(Intent.ACTION_VIEW, Uri.parse(twi));
                AppUtils.startActivitySafely(this, intento);
                break;
            case R.id.btn_instagram:
                intento = new Intent(Intent.ACTION_VIEW, Uri.parse(insta));
                AppUtils.startActivitySafely(this, intento);
                break;
            case R.id.btn_video_repro:
                // Stops the audio stream before the video screen opens with the same stream URL.
                if (MediaService.isActive()) stopPlayback();
                intento = new Intent(this, ActiVideo.class);
                intento.putExtra("URL_VIDEO", streamURL);
                AppUtils.startActivitySafely(this, intento);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initialize, which finds every view by id.
        super.onCreate(savedInstanceState);

        // Color de la barra
        AppUtils.setStatusBarColor(this, getWindow(), AppColors.primaryDark);

        // Invocamos al layout principal
        setContentView(R.layout.actividad_principal);

        initialize(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Skipped during configuration changes such as rotation, so recreating the activity does
        // not stop playback.
        if (!isChangingConfigurations()) {
            stopService(servicio);
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState after restore makes the drawer icon match the drawer's open state.
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved id is what initialize uses to find the restored item and its title.
        outState.putInt(I_ITEM_MENU, idItemMenu);
        if (fragmento != null) {
            getSupportFragmentManager().putFragment(outState, F_PRINCIPAL, fragmento);
        }
    }

    @Override
    protected void onStart() {
        // BIND_AUTO_CREATE creates the service if it is not running. The servicio check covers
        // onStart running before initialize has set it.
        if (servicio != null && !serviceBound) {
            serviceBound = bindService(servicio, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clearing inicial here means autoplay can fire only on the first connection after launch.
        // A bind after returning from the background will not restart the stream.
        if (inicial) inicial = false;
        if (serviceBound) {
            // Unbinding here pairs with the bind in onStart, so callbacks reach the activity only
            // while it is started.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Turns each player event from the service into a player bar state. onClose instead finishes
     * the whole activity.
     */
    private class PlaybackListener implements PlayerCallback {
        @Override
        public void onPlaying() {
            updatePlayerState(PlayerState.reproduciendo);
        }

        @Override
        public void onFinished() {
            updatePlayerState(PlayerState.finalizado);
        }

        @Override
        public void onError() {
            updatePlayerState(PlayerState.error);
        }

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onConnecting() {
            updatePlayerState(PlayerState.conectando);
        }

        @Override
        public void onDisconnected() {
            updatePlayerState(PlayerState.desconectado);
        }
    }
}
