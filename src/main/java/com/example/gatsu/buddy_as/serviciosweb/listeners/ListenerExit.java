/*
 * A single no-argument callback, onExit, for implementing classes to provide.
 */
package com.example.gatsu.buddy_as.serviciosweb.listeners;

public interface ListenerExit {
    public abstract void onExit();
}
