package com.renvenex.conquistador;

// Tipos de patrón que verifica AppUtils.matchesPattern
enum AppConstants {
    /**
     * ActiVideo checks video links against url before playing them.
     */
    url, correo, tel
}
