/*
 * Int codes for the three states of an upload progress bar.
 */
package com.elnedor.okulaile.Models;

public class UploadProgressBarStatuses {
    public static final int Active = 0;
    public static final int Finish = 1;
    public static final int Error = 2;
}
