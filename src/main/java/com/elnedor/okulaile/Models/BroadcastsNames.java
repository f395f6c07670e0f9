/*
 * Holds the action string used for upload broadcasts.
 */
package com.elnedor.okulaile.Models;

public class BroadcastsNames {
    public static final String Upload = "com.elnedor.okulaile.Upload";
}
