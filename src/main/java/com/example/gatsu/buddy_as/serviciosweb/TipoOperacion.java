package com.example.gatsu.buddy_as.serviciosweb;

/**
 * Operation codes; getOperacion() exposes the number, and the enum constant itself selects the
 * branch in the task classes.
 */
public enum TipoOperacion {
    // Segun situacion contra servidor
    EXISTE_USUARIO_SIN_PASSW(1),//<---Recuerdame
    REGISTRA_USUARIO(2),//<---Alta Usuario
    ADD_AMIGO(3),//<---Añadir amigo
    QUITAR_AMIGOS(4),//<---Quitar amigos
    ENVIAR_CORREO(5),//<---Enviar correo
    ACTUALIZAR_ESTADO(6),//<---Actualizar estado
    MOSTRAR_AMIGOS(7),//<---Mostrar Amigos
    MOSTRAR_AMIGOS_ESTADO(8),//<---Mostrar amigos Amigos con su estado
    ESCRIBIR_MENSAJE(9),//<---Escribir mensaje
    MARCAR_LEIDOS(10),//<---Marcar mensajes leídos
    PETICION_AMISTAD(11),//<---Peticion de amistad
    NOTIFICAR_CAMBIO_ESTADO_PUSH(12),
    RESPUESTA_AMISTAD(13),
    GET_PETICIONES(14),
    LOGIN(15),
    LOCALIZAR_AMIGO(16),
    PUSH_FOTO(17),
    GET_FOTO(18),
    /**
     * Shares code 17 with PUSH_FOTO, so getOperacion() cannot tell these two apart.
     */
    NOTIFICAR_CAMBIO_ESTADO_SALIR(17),
    /**
     * Shares code 18 with GET_FOTO, so these two are also indistinguishable by number.
     */
    GET_MI_FOTO(18);

    private final int operacion;

    private TipoOperacion(int valor) {
        operacion = valor;
    }

    public int getOperacion() {
        return operacion;
    }
}
