package com.example.gatsu.buddy_as.serviciosweb.listeners;

/**
 * Clase a modo de Listener de respuesta. Implementar el método onConfirm y onCancel donde se especifique programar
 * las tareas o acciones si se confirma o se cancela el cuadro de dialogo.
 * Si se quiere recuperar un objeto se puede especificar como parámetro.
 */
public interface ListenerConfirmationDialog {
    /**
     * Varargs let each caller pass whatever context it needs, such as the row view and friend
     * name; implementers must know the order the caller uses.
     */
    public void onConfirm(Object... datos);
    public void onCancel(Object... datos);
}
