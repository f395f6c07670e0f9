// Small stand-in for the video-trimmer library, with only the members its callers use.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
