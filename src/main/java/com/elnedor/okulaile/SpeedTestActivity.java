/*
 * Downloads the portal's /duvar page in a background AsyncTask, counting bytes against elapsed
 * realtime. It then shows the rate in KB/s, or an error text, in the result view on the UI thread.
 */
package com.elnedor.okulaile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Times a download of the portal's wall page and shows the speed.
 */
public class SpeedTestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        setTitle(R.string.speedtest_title);
        final TextView resultText = findViewById(R.id.speedtest_result);
        resultText.setText(R.string.speedtest_running);
        final String url = ((MainApplication) getApplication()).getBaseOkulAileUrl() + "/duvar";
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                long start = SystemClock.elapsedRealtime();
                long bytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream stream = new URL(url).openStream()) {
                    // Reads in 8 KiB chunks until the end of the stream and keeps only the byte
                    // count.
                    for (int read; (read = stream.read(buffer)) != -1; )
                        bytes += read;
                } catch (Exception e) {
                    // Any failure, such as a malformed URL or a lost connection, shows the error
                    // text.
                    return getString(R.string.speedtest_error);
                }
                // The elapsed time is at least 1 ms, so a near-instant read cannot divide by zero.
                // Example: 524,288 bytes in 2,000 ms gives 512 KB over 2 s, or 256.0.
                double seconds = Math.max(1, SystemClock.elapsedRealtime() - start) / 1000.0;
                // Locale.US keeps the decimal separator a dot on every device.
                return getString(R.string.speedtest_result, String.format(Locale.US, "%.1f", bytes / 1024.0 / seconds));
            }

            @Override
            protected void onPostExecute(String result) {
                resultText.setText(result);
            }
        }.execute();
    }
}
