package com.renvenex.conquistador;

// Colores del tema que se pueden pedir a AppUtils.getThemeColor
enum AppColors {
    /**
     * primaryDark is the status bar color in ActiGrabaciones.
     */
    grisMedio, primario, primarioInv, secundario, secundarioInv, terciario, terciarioInv, acent,
    ventana, primary, primaryDark, fondoRepro, fondoTerciario, fondoSecundario
}
