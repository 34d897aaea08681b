package com.example.gatsu.buddy_as.serviciosweb.listeners;

/**
 * Clase a modo de Listener de respuesta. Implementar el método responseWeb
 * donde se especifique programar las tareas o acciones o recuperación de datos que se
 * necesite cuando termine la ejecución del objeto que lo use.
 * Si se quiere recuperar un objeto se puede especificar como parámetro.
 */
public interface ListenerResponseWeb {
    /**
     * Called when the work finishes; the count, order and types of datos are set by each caller,
     * so implementers must cast them.
     */
    public void responseWeb(Object... datos);
}
