package com.renvenex.conquistador;

// Información del medio en reproducción
class CurrentMedia {
    // Identificador del medio, el que compara ItemAdapter
    String id;

    /**
     * ActiGrabaciones creates one for each tapped recording, using the recording's JSON id.
     */
    CurrentMedia(String id) {
        this.id = id;
    }
}
