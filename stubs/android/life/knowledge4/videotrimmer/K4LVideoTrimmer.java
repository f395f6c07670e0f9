// Small stand-in for the video-trimmer library, with only the members its callers use.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;
import life.knowledge4.videotrimmer.utils.FileUtils;

public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private Uri videoUri;
    private int maxDuration = Integer.MAX_VALUE;
    private OnTrimVideoListener listener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("İptal");
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.cancelAction();
        });
        Button save = new Button(context);
        save.setText("Kaydet");
        save.setTag("save");
        // Save always keeps the span from zero to maxDuration, whereas the library trims the span
        // picked on its range bar.
        save.setOnClickListener(v -> startTrim());
        row.addView(cancel);
        row.addView(save);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        videoView.stopPlayback();
    }

    private void startTrim() {
        final OnTrimVideoListener l = listener;
        if (l == null) return;
        l.onTrimStarted();
        final Handler main = new Handler(Looper.getMainLooper());
        final Uri uri = videoUri;
        File dir = getContext().getExternalCacheDir();
        final File out = new File(dir != null ? dir : getContext().getCacheDir(),
                "trimmed_" + System.currentTimeMillis() + ".mp4");
        new Thread(() -> {
            try {
                trim(FileUtils.getPath(getContext(), uri), out, maxDuration);
                main.post(() -> l.getResult(Uri.parse(out.getPath())));
            } catch (Throwable t) {
                final String msg = String.valueOf(t.getMessage());
                main.post(() -> l.onError(msg));
            }
        }).start();
    }

    static void trim(String path, File dst, double maxSeconds) throws Exception {
        Movie movie = MovieCreator.build(path);
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<>());
        double duration = 0;
        for (Track t : tracks) {
            long sum = 0;
            for (long d : t.getSampleDurations()) sum += d;
            duration = Math.max(duration, (double) sum / t.getTrackMetaData().getTimescale());
        }
        double end = Math.min(maxSeconds, duration);
        for (Track t : tracks) {
            long[] durations = t.getSampleDurations();
            double scale = t.getTrackMetaData().getTimescale();
            long time = 0;
            int endSample = 0;
            // The cut ends after the first sample that reaches end and is not snapped to a sync
            // sample, as the library's trimming does.
            while (endSample < durations.length && time / scale < end) {
                time += durations[endSample++];
            }
            movie.addTrack(new CroppedTrack(t, 0, endSample));
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream fos = new FileOutputStream(dst)) {
            container.writeContainer(fos.getChannel());
        }
    }
}
