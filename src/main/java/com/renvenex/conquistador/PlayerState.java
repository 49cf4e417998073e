package com.renvenex.conquistador;

// Estados del reproductor de MediaService
enum PlayerState {
    /**
     * isActive treats conectando, reproduciendo and almacenando as busy. The rest mean idle.
     */
    desconectado, conectando, reproduciendo, almacenando, error, finalizado
}
