package com.renvenex.conquistador;

// Avisos de MediaService a la pantalla que lo escucha
interface PlayerCallback {

    /**
     * Each method matches one PlayerState. almacenando has no callback of its own.
     */
    void onConnecting();

    void onPlaying();

    void onDisconnected();

    // Terminó de reproducirse una grabación
    void onFinished();

    void onError();

    // El temporizador detuvo la reproducción: se cierra la pantalla
    void onClose();
}
