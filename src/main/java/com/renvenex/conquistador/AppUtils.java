package com.renvenex.conquistador;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

// Contiene utilidades para cualquier actividad y clase de la aplicación
public class AppUtils {

    // Caché de los typefaces para no cargarlos varias veces
    private final static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    // Nombre del archivo de preferencias de la app
    private static final String APP_INFO = "com.renvenex.conquistador.INFO";

    // Información persistente de la app
    private static SharedPreferences prefs;

    // Separador, también devuelto como mensaje por defecto
    static String separator = "/:";

    static String currentStreamUrl;

    static String currentTitle;

    static String currentSubtitle;

    static String currentImageUrl;

    // Información del medio en reproducción
    static CurrentMedia currentMedia;

    // Obtener el color según las preferencias del usuario
    // @context Contexto de la actividad relacionada
    // @colorTipo Indica que color se debe obtener
    static int getThemeColor(Context context, AppColors colorTipo) {
        // Color aplicado a los íconos según lo que configuró el usuario
        final boolean oscuro = getBooleanPref(context, "TEMA", isDarkTheme(context));
        // Default is a color resource id picked from the dark-theme preference, not an attribute;
        // only the default branch uses it unresolved, and every listed case replaces it with a
        // theme attribute id.
        int atributo = (oscuro ? android.R.color.holo_red_light : android.R.color.holo_red_dark);
        TypedValue value = new TypedValue();
        try {
            // El color depende del tipo solicitado
            switch (colorTipo) {
                // Fixed framework color, returned without any theme lookup, so it is the same in
                // every theme.
                case grisMedio:
                    return ContextCompat.getColor(context, android.R.color.tertiary_text_light);
                case primario:
                    atributo = android.R.attr.textColorPrimary;
                    break;
                case primarioInv:
                    atributo = android.R.attr.textColorPrimaryInverse;
                    break;
                case secundario:
                    atributo = android.R.attr.textColorSecondary;
                    break;
                case secundarioInv:
                    atributo = android.R.attr.textColorSecondaryInverse;
                    break;
                case terciario:
                    atributo = android.R.attr.textColorTertiary;
                    break;
                case terciarioInv:
                    atributo = android.R.attr.textColorTertiaryInverse;
                    break;
                case acent:
                    atributo = R.attr.colorAccent;
                    break;
                case ventana:
                    atributo = R.attr.colorVentana;
                    break;
                case primary:
                    atributo = R.attr.colorPrimary;
                    break;
                case primaryDark:
                    atributo = R.attr.colorPrimaryDark;
                    break;
                case fondoRepro:
                    atributo = R.attr.colorFondoRepro;
                    break;
                case fondoTerciario:
                    atributo = R.attr.colorFondoTerciario;
                    break;
                case fondoSecundario:
                    atributo = R.attr.colorFondoSecundario;
                    break;
                default:
                    // Color de los íconos
                    return ContextCompat.getColor(context, atributo);
            }
            // resolveRefs is true so chained references resolve down to resourceId; a missing
            // attribute leaves resourceId 0 and getColor then throws Resources.NotFoundException.
            context.getTheme().resolveAttribute(atributo, value, true);
            return ContextCompat.getColor(context, value.resourceId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return atributo;
    }

    // Construir un texto formateado con el typeface indicado
    // @context Contexto de la actividad relacionada
    // @path Ruta donde se encuentra el typeface a ser aplicado
    // @text Texto al cual se le aplicará el formato
    static CharSequence buildFontSpan(Context context, String path, String text) {
        // Typefaces come from the shared cache, so repeated spans with the same path do not reload
        // the asset.
        Typeface typeface = loadTypeface(context, path);
        SpannableString spanString = new SpannableString(text);
        // The span covers the whole text and is inclusive at both ends, so text typed at either
        // edge keeps the typeface.
        spanString.setSpan(new TypefaceSpan("", typeface), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    // Crear un código con expiración a partir de la hora actual
    static String buildTimedToken() {
        // Seconds since the epoch, not milliseconds; the same value goes into exp below.
        long time = System.currentTimeMillis() / 1000;
        // Example: time 1000 hashes the string "52000" and yields "<64 hex chars>&exp=1000", so
        // the hash can be recomputed from exp alone.
        String token = sha256Hex(String.valueOf(time * 2 + 50000));
        token = token.replace("&", "_").replace("+", "_").replace("/", "_");
        Long exp = time;
        token = token + "&exp=" + exp.toString();
        return token;
    }

    // Obtener el mensaje de error según el código de error
    // @context Contexto de la actividad relacionada
    // @codigoError Código de error
    static String getErrorMessage(Context context, int codigoError) {
        // Codes 17 to 19 return fixed untranslated tags rather than resources; WebPageFragment
        // sends the same "ERROR_URL" text. Any unknown code returns separator.
        switch (codigoError) {
            case 1:
                return context.getString(R.string.error_carga_contenido);
            case 2:
                return context.getString(R.string.error_conexion);
            case 3:
                return context.getString(R.string.error_red_no_disponible);
            case 4:
                return context.getString(R.string.error_verificar_conexion);
            case 5:
                return context.getString(R.string.error_json_txt);
            case 6:
                return context.getString(R.string.error_m1);
            case 7:
                return context.getString(R.string.error_m2);
            case 8:
                return context.getString(R.string.error_m3);
            case 9:
                return context.getString(R.string.error_m4);
            case 10:
                return context.getString(R.string.error_carga_contenido) + ". " + context.getString(R.string.error_verificar_conexion);
            case 11:
                return context.getString(R.string.error_red_no_disponible) + " " + context.getString(R.string.error_verificar_conexion);
            case 12:
                return context.getString(R.string.mensaje_noenviado) + " " + context.getString(R.string.error_verificar_conexion);
            case 13:
                return context.getString(R.string.enviando_mensaje);
            case 14:
                return context.getString(R.string.mensaje_enviado);
            case 15:
                return context.getString(R.string.mensaje_noenviado);
            case 17:
                return "ERROR_VALOR_MEDIO";
            case 18:
                return "ERROR_URL";
            case 19:
                return "ERROR_FORMATO_JSON";
            case 16:
                return context.getString(R.string.licencia_txt);
            case 20:
                return context.getString(R.string.error);
            case 21:
                return context.getString(R.string.politica_txt);
            default:
                return separator;
        }
    }

    // Convierte una fecha con formato de hora
    // Acepta el formato M/d/yyyy HH:mm:ss a
    // @context Actividad contenedora de la vista
    // @dateTime Fecha con hora a formatear
    static String formatDateTime(Context context, String dateTime) {
        // Null input gives an empty string, so callers always get a non-null result.
        if (dateTime == null) return "";
        // Intentar formatear la cadena de texto en base a la fecha del sistema y el formato obtenido de preferencias
        try {
            // Locale.ENGLISH is needed to parse the AM and PM markers, and the input is
            // upper-cased so "pm" also matches. Example: "3/7/2020 14:05:00 PM".
            SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy HH:mm:ss a", Locale.ENGLISH);
            final Date result = format.parse(dateTime.toUpperCase());
            // The output pattern comes from preferences and is applied in the device locale; any
            // parse or pattern failure returns the input unchanged.
            final String formato = getStringPref(context, "FORMATO_FECHA_HORA", "EEEE, dd/MM/yyyy");
            format = new SimpleDateFormat(formato, Locale.getDefault());
            dateTime = format.format(result);
        } catch (Exception e) {
            // Si no se puede formatear se devuelve el texto original
        }
        return dateTime;
    }

    // Obtener un valor de una llave
    // @bundle Objeto que contiene la información
    // @key Llave del valor
    // @defaultVal Se devuelve este valor si no se encontró llave
    static String getStringOrDefault(Bundle bundle, String key, String defaultVal) {
        // A key that is present but holds null counts as missing and yields defaultVal.
        return (bundle != null && bundle.get(key) != null ? bundle.getString(key) : defaultVal);
    }

    // Generar un hash con sha256
    private static String sha256Hex(String string) {
        String resultado = null;
        try {
            // SHA-256 gives 32 bytes, so the result is always 64 lowercase hex characters.
            final byte[] bytes = MessageDigest.getInstance("SHA-256").digest(string.getBytes("UTF-8"));
            final StringBuilder builder = new StringBuilder();
            for (final byte b : bytes) {
                // Masking with 0xff stops sign extension; without it byte -1 would print as
                // "ffffffff" instead of "ff".
                String h = Integer.toHexString(b & 0xff);
                // Pads single-digit bytes, so 0x0a becomes "0a" and every byte takes two
                // characters.
                if (h.length() == 1) builder.append('0');
                builder.append(h);
            }
            resultado = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when hashing fails.
        return resultado;
    }

    // Inicializar una animación
    // @context Contexto de la actividad relacionada
    // @view Vista a ser animada
    // @id IDdel recurso de la animación
    static void startAnimation(Context context, View view, int id) {
        try {
            // A bad animation id or a null view is logged and ignored rather than thrown.
            view.startAnimation(AnimationUtils.loadAnimation(context, id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cambiar el color de fondo de la barra de estado de Android L o mayor
    // @context Contexto de la actividad relacionada
    // @window Ventana de la actividad relacionada
    // @color Color a ser aplicado
    static void setStatusBarColor(Context context, Window window, AppColors color) {
        int versionAndroid = Build.VERSION.SDK_INT;
        // Window.setStatusBarColor exists only from Lollipop, so older devices keep their default
        // bar.
        if (versionAndroid < Build.VERSION_CODES.LOLLIPOP)
            return;
        try {
            // Para Android Marshmallow o mayor se ajusta al color primario
            if (versionAndroid >= Build.VERSION_CODES.M)
                color = AppColors.primary;
            window.setStatusBarColor(getThemeColor(context, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Guardar un valor long en las preferencias de usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    // @value Valor a leer
    static void saveLong(Context context, String key, long value) {
        // Each call re-reads the preferences into the static field, so it holds whatever the last
        // call loaded.
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        // apply writes to disk asynchronously; a read right after in the same process already sees
        // the new value.
        editor.apply();
    }

    // Aplicar una tipografía a todos los ítems de un menú
    // @context Contexto de la actividad relacionada
    static void applyFontToMenu(Context context, String typeface, Menu menu) {
        // A missing font gives null here, and it is still passed on to every item.
        Typeface mNewTypeface = loadTypeface(context, typeface);
        // Recorrer todos los ítems del menú para aplicar la fuente
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // Only one level of submenu is visited; deeper submenus keep their fonts.
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyFontToItem(mNewTypeface, subMenu.getItem(j));
                }
            }
            applyFontToItem(mNewTypeface, menuItem);
        }
    }

    // Formatear un botón con un typeface
    // @context Contexto de la actividad relacionada
    // @typeface Ruta del archivo del typeface
    // @button Vista del botón el cual se le aplicará el typeface
    static void applyFontToButton(Context context, String typeface, Button button) {
        // A font that cannot be loaded leaves the button's current typeface untouched.
        Typeface mNewTypeface = loadTypeface(context, typeface);
        if (mNewTypeface != null) {
            try {
                button.setTypeface(mNewTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Aplicar una tipografía a un objeto de tipo EditText
    // @context Contexto de la actividad relacionada
    // @typeface Ruta del archivo del typeface
    // @editText Vista del edittext el cual se le aplicará el typeface
    static void applyFontToEditText(Context context, String typeface, EditText editText) {
        Typeface mNewTypeface = loadTypeface(context, typeface);
        if (mNewTypeface != null) {
            try {
                editText.setTypeface(mNewTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Aplicar una tipografía a un objeto de tipo TextView
    // @context Contexto de la actividad relacionada
    // @typeface Ruta del archivo del typeface
    // @textView Vista del TextView el cual se le aplicará el typeface
    static void applyFontToTextView(Context context, String typeface, TextView textView) {
        Typeface mNewTypeface = loadTypeface(context, typeface);
        if (mNewTypeface != null) {
            try {
                textView.setTypeface(mNewTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Accion que se realizará en el servicio de medios
    private static final String ACTION_PLAY = "com.renvenex.conquistador.accionPlay";

    // Accion que se realizará en el servicio de medios, indica que se preparará el flujo
    private static final String ACTION_PREPARE = "com.renvenex.conquistador.accionPreparar";

    // Crear un intent para iniciar el servicio de medios
    // @context Contexto de la actividad relacionada
    // @url URL del flujo a ser reproducido
    // @title Título del flujo
    // @subtitle Subtítulo del flujo
    // @image URL de la imagen de cabecera
    // @isLive Indica si el medio es en vivo o almacenado
    // @playStream Indica si el flujo se inicializará y se reproducirá directamente
    static void startMediaService(Context context, String url, String title, String subtitle, String image, Boolean isLive, Boolean playStream) {
        Intent intent = new Intent(context, MediaService.class);
        String action;
        // playStream and isLive are boxed; passing null for playStream throws when it is unboxed
        // here.
        if (playStream)
            action = ACTION_PLAY;
        else
            action = ACTION_PREPARE;
        intent.setAction(action);
        // Null values are left out of the intent, so the service sees a missing extra rather than
        // a null one.
        if (url != null)
            intent.putExtra("com.renvenex.conquistador.streamURL", url);
        if (title != null)
            intent.putExtra("com.renvenex.conquistador.titulo", title);
        if (subtitle != null)
            intent.putExtra("com.renvenex.conquistador.subtitulo", subtitle);
        if (image != null)
            intent.putExtra("com.renvenex.conquistador.imagenURL", image);
        intent.putExtra("com.renvenex.conquistador.enVivo", isLive);
        // From Oreo a service started from the background must use startForegroundService and then
        // call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // Guardar un valor boolean en las preferencias de usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    // @value Valor a leer
    static void saveBoolean(Context context, String key, boolean value) {
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Aplicar una tipografía al título de un ítem del menú
    // @newTypeface Tipografía a aplicar
    // @item Ítem del menú
    static void applyFontToItem(Typeface newTypeface, MenuItem item) {
        // The title is rebuilt as a whole-length span, which replaces any earlier typeface span on
        // it.
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new TypefaceSpan("", newTypeface), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    // Establecer un color a un drawable
    // @drawable Drawable a pintar
    // @color Color a ser aplicado
    static void tintDrawable(Drawable drawable, int color) {
        // Alpha 0 means the drawable's existing alpha is kept.
        tintDrawableWithAlpha(drawable, color, 0);
    }

    // Establecer un color a un drawable y color de fondo transparente
    // @drawable Drawable a pintar
    // @color Color a ser aplicado
    // @alpha Porcentaje de transparencia (de 0 a 255)
    private static void tintDrawableWithAlpha(Drawable drawable, int color, int alpha) {
        if (drawable != null) {
            // Mutating first keeps the color filter from spreading to other drawables that share
            // the same loaded resource.
            drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Only positive values change alpha, so this method cannot make a drawable fully
            // transparent; the valid range is 1 to 255.
            if (alpha > 0)
                drawable.setAlpha(alpha);
        }
    }

    // Establecer el color del background de una vista
    // @view Vista del botón a modificar
    // @color Color a ser aplicado
    static void tintBackground(View view, int color) {
        // A view with no background is left as it is; a null view throws.
        tintDrawableWithAlpha(view.getBackground(), color, 0);
    }

    // Probar si la app usa el tema oscuro
    // @context Contexto de la actividad relacionada
    static boolean isDarkTheme(Context context) {
        final CharSequence tema = getThemeName(context);
        // A null context makes getThemeName fail and return null, so the result is false rather
        // than an exception.
        return context != null && tema != null && (tema.equals("oscuro") || tema.equals("cool") || tema.equals("pro"));
    }

    // Ejecutar un intent de manera segura
    // @context Contexto de la actividad relacionada
    // @intent Instrucciones para iniciar otra actividad
    static boolean startActivitySafely(Context context, Intent intent) {
        boolean exito;
        try {
            // Only a missing target activity is caught; a toast reports it and false is returned
            // so callers can try another intent.
            context.startActivity(intent);
            exito = true;
        } catch (ActivityNotFoundException ae) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            exito = false;
        }
        return exito;
    }

    // Verifica si una cadena coincide con un patrón
    // @text Cadena a evaluar
    // @constants Tipo de patrón a verificar
    static boolean matchesPattern(String text, AppConstants constants) {
        Pattern pattern;
        switch (constants) {
            case correo:
                pattern = Patterns.EMAIL_ADDRESS;
                break;
            case tel:
                pattern = Patterns.PHONE;
                break;
            default:
                // Any constant other than correo or tel is checked as a web URL.
                pattern = Patterns.WEB_URL;
        }
        // matches requires the whole string to fit the pattern; a null text throws.
        return pattern.matcher(text).matches();
    }

    // Obtener un objeto de tipo Typeface
    // @context Contexto de la actividad relacionada
    // @path Ruta del archivo del typeface
    private static Typeface loadTypeface(Context context, String path) {
        // Synchronized on the cache so two threads cannot load the same asset twice.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(path)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), path);
                    typefaceCache.put(path, t);
                } catch (Exception e) {
                    // Failed loads are not cached, so a bad path is retried on every call and
                    // keeps returning null.
                    return null;
                }
            }
            return typefaceCache.get(path);
        }
    }

    // Obtener un valor booleano de las preferencias del usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    // @defaultVal Valor a obtener por defecto
    static Boolean getBooleanPref(Context context, String key, boolean defaultVal) {
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultVal);
    }

    // Obtener un valor long de las preferencias del usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    // @defaultVal Valor a obtener por defecto
    static Long getLongPref(Context context, String key, long defaultVal) {
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultVal);
    }

    // Abrir la página de la app en la tienda
    // @context Contexto de la actividad relacionada
    static void openStore(Context context) {
        // The market scheme opens the store app; the https page is the fallback when no app
        // handles it.
        if (!startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvenex.conquistador")))
                && !startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renvenex.conquistador")))) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    // Guardar un valor string en las preferencias de usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    // @value Valor a ser almacenado
    static void saveString(Context context, String key, String value) {
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Obtener el nombre del tema
    // @context Contexto de la actividad relacionada
    static CharSequence getThemeName(Context context) {
        TypedValue value = new TypedValue();
        try {
            // Reads the nombre_tema string attribute from the current theme; a theme without it
            // yields null.
            context.getTheme().resolveAttribute(R.attr.nombre_tema, value, true);
            return value.string;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Traducir el título de un menú
    // @context Contexto de la actividad relacionada
    // @title Título del menú a traducir
    static String translateMenuTitle(Context context, String title) {
        int idTitle;
        // Matching ignores case and surrounding spaces and accepts plain, accented and HTML-entity
        // spellings; unknown titles are returned as given, untrimmed.
        switch (title.trim().toLowerCase()) {
            case "programacion":
            case "programación":
            case "programaci&oacute;n":
                idTitle = R.string.menu_programacion;
                break;
            case "videos":
            case "vídeos":
            case "v&iacute;deos":
                idTitle = R.string.menu_videos;
                break;
            case "novedades":
                idTitle = R.string.menu_novedades;
                break;
            case "noticias":
                idTitle = R.string.menu_noticias;
                break;
            case "programas":
                idTitle = R.string.menu_programas;
                break;
            case "fotos":
                idTitle = R.string.menu_fotos;
                break;
            case "eventos":
                idTitle = R.string.menu_eventos;
                break;
            case "galer&iacute;a":
            case "galería":
            case "galeria":
                idTitle = R.string.menu_galeria;
                break;
            default:
                return title;
        }
        return context.getString(idTitle);
    }

    // Obtener un valor de las preferencias del usuario
    // @context Contexto de la actividad relacionada
    // @key Llave del valor
    static String getStringPref(Context context, String key, String defaultVal) {
        prefs = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultVal);
    }

    // El dispositivo se encuentra en Ahorro de Energía
    // @context Contexto de la actividad relacionada
    static boolean isPowerSaveOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isPowerSaveMode needs Lollipop; older devices always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager != null && powerManager.isPowerSaveMode();
    }
}
