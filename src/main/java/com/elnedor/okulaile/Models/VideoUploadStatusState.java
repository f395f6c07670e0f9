/*
 * A process-wide mutable int that is compared against Busy; it starts again at 10 whenever the
 * process restarts.
 */
package com.elnedor.okulaile.Models;

/**
 * 10 when no video upload runs; VideoCompressionService sets Busy while it works.
 */
public class VideoUploadStatusState {
    public static final int Busy = 20;
    public static int VideoUploadStatus = 10;
}
