package com.example.gatsu.buddy_as;

public final class Manifest {
    public static final class permission {
        /**
         * Permiso requerido para poder recibir mensajes de android cloud messaging
         */

        public static final String C2D_MESSAGE = "org.example.appgcm.permission.C2D_MESSAGE";

        /**
         * Permiso requerido para la api de google maps
         */
        public static final String MAPS_RECEIVE= "org.example.buddy.permission.MAPS_RECEIVE";
    }

}
