/*
 * Lifecycle stages that MainApplication records per activity class in its status map.
 */
package com.elnedor.okulaile.Models;

public enum ActivityLifeStatus {
    onCreate, onResume, onPause, onStop, onDestroy
}
