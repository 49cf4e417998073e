package com.renvenex.conquistador;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

// Servicio en primer plano que reproduce el flujo en vivo o una grabación con MediaPlayer.
// Las órdenes llegan como acciones (AppUtils.startMediaService, ActiPrincipal, ConfigFragment) y
// cada cambio de estado se avisa al PlayerCallback de la pantalla principal.
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

    /**
     * Action and extra names are this prefix plus a suffix. Senders must build exactly the same
     * strings.
     */
    private static final String PAQUETE = "com.renvenex.conquistador.";
    private static final String CANAL = "reproductor";
    private static final int ID_NOTIFICACION = 1;

    // Estado actual del reproductor
    static PlayerState playState = PlayerState.desconectado;

    // Indica si se reproduce el flujo en vivo o una grabación
    private static boolean enVivo = true;

    private final IBinder binder = new MediaBinder();
    /**
     * The main looper makes autoStop run on the same thread that creates and releases the player.
     */
    private final Handler manejador = new Handler(Looper.getMainLooper());
    private MediaPlayer reproductor;
    private PlayerCallback listener;

    // Al vencer el temporizador se detiene la reproducción y se cierra la pantalla principal
    private final Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
            if (listener != null)
                listener.onClose();
        }
    };

    // Al desconectar los auriculares se detiene la reproducción si el usuario lo eligió
    private final BroadcastReceiver auricular = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the preference was never set, unplugging stops playback.
            if (isActive() && AppUtils.getBooleanPref(context, "DETENER_AURICULAR", true))
                stopPlayback();
        }
    };

    class MediaBinder extends Binder {
        MediaService getService() {
            return MediaService.this;
        }
    }

    // Hay algo cargando o reproduciéndose
    static boolean isActive() {
        return playState == PlayerState.conectando || playState == PlayerState.reproduciendo
                || playState == PlayerState.almacenando;
    }

    // Lo último pedido es el flujo en vivo
    static boolean isLiveMode() {
        return enVivo;
    }

    void setLiveListener(PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole life and unregistered in onDestroy. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(auricular, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Channels exist only from API 26. Creating an existing channel id again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CANAL,
                    getString(R.string.appConfigNombre), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Las órdenes llegan por startForegroundService: el servicio pasa a primer plano de
        // inmediato y lo deja si al final no hay nada activo
        startForeground(ID_NOTIFICACION, buildNotification());
        // A null intent or an unknown action only refreshes the foreground state below.
        String accion = intent != null ? intent.getAction() : null;
        if ((PAQUETE + "accionPlay").equals(accion)) {
            // The current fields are stored before play, so the notification built by changeState
            // already shows the new title.
            enVivo = intent.getBooleanExtra(PAQUETE + "enVivo", true);
            AppUtils.currentStreamUrl = intent.getStringExtra(PAQUETE + "streamURL");
            AppUtils.currentTitle = intent.getStringExtra(PAQUETE + "titulo");
            AppUtils.currentSubtitle = intent.getStringExtra(PAQUETE + "subtitulo");
            AppUtils.currentImageUrl = intent.getStringExtra(PAQUETE + "imagenURL");
            play(AppUtils.currentStreamUrl);
        } else if ((PAQUETE + "accionStop").equals(accion)) {
            stopPlayback();
        } else if ((PAQUETE + "accionAutoStop").equals(accion)) {
            // Un valor nuevo reemplaza al temporizador pendiente; 0 solo lo cancela
            manejador.removeCallbacks(autoStop);
            long temporizador = intent.getLongExtra(PAQUETE + "temporizador", 0);
            // The delay is in milliseconds. Negative values act like 0.
            if (temporizador > 0)
                manejador.postDelayed(autoStop, temporizador);
        }
        // After a stop, a timer order or an unknown action with nothing active, the foreground
        // started above is dropped and its notification removed.
        if (!isActive())
            stopForeground(true);
        return START_NOT_STICKY;
    }

    private void play(String url) {
        // Only one player exists at a time. The old one is released without any state callback,
        // and the new request then reports conectando.
        release();
        reproductor = new MediaPlayer();
        reproductor.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        reproductor.setOnPreparedListener(this);
        reproductor.setOnErrorListener(this);
        reproductor.setOnCompletionListener(this);
        reproductor.setOnInfoListener(this);
        // State goes to conectando before setDataSource, so a failure there is reported as
        // conectando then error, in that order.
        changeState(PlayerState.conectando);
        try {
            reproductor.setDataSource(url);
            reproductor.prepareAsync();
        } catch (Exception e) {
            // URL nula, mal formada o inaccesible
            onError(reproductor, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void stopPlayback() {
        release();
        changeState(PlayerState.desconectado);
    }

    private void release() {
        if (reproductor != null) {
            reproductor.release();
            reproductor = null;
        }
    }

    // Guarda el estado, actualiza el primer plano y avisa a la pantalla principal
    private void changeState(PlayerState estado) {
        playState = estado;
        // conectando, reproduciendo and almacenando keep the service in the foreground. Every
        // other state drops it and removes the notification.
        if (isActive())
            startForeground(ID_NOTIFICACION, buildNotification());
        else
            stopForeground(true);
        if (listener == null) return;
        // almacenando has no callback. The listener only hears onPlaying again once buffering
        // ends.
        switch (estado) {
            case conectando:
                listener.onConnecting();
                break;
            case reproduciendo:
                listener.onPlaying();
                break;
            case desconectado:
                listener.onDisconnected();
                break;
            case finalizado:
                listener.onFinished();
                break;
            case error:
                listener.onError();
                break;
        }
    }

    // Notificación con el título de lo que suena y el estado del reproductor
    private Notification buildNotification() {
        // Any state other than almacenando or reproduciendo, including error or desconectado
        // reached from onStartCommand, shows the connecting text.
        int estado = playState == PlayerState.almacenando ? R.string.almacenando_msj
                : playState == PlayerState.reproduciendo ? R.string.reproduciendo_msj
                : R.string.conectando_msj;
        return new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(AppUtils.currentTitle != null ? AppUtils.currentTitle : getString(R.string.appConfigNombre))
                .setContentText(getString(estado))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        changeState(PlayerState.reproduciendo);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        changeState(PlayerState.error);
        // Returning true marks the error as handled, so onCompletion is not called after it.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        changeState(PlayerState.finalizado);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
            changeState(PlayerState.almacenando);
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
            changeState(PlayerState.reproduciendo);
        // Reports the info as not handled. The state change is the only effect.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        manejador.removeCallbacks(autoStop);
        unregisterReceiver(auricular);
        release();
        // Reset here because the static field outlives this instance.
        playState = PlayerState.desconectado;
        super.onDestroy();
    }
}
