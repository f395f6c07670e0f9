/*
 * The field is static, so the value lasts only as long as the process.
 */
package com.elnedor.okulaile.Models;

/**
 * Hands the gallery list URL from the album screens back to MainActivity.
 */
public class GalleryDataTransfer {
    public static String GalleryListUrl;
}
