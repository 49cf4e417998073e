/*
 * Plays the URL from the URL_VIDEO extra in a VideoView. If the URL is missing or invalid, or
 * playback fails, it shows error message 1 as a toast and finishes.
 */
package com.renvenex.conquistador;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

// Reproduce como video la URL recibida en URL_VIDEO; sin URL válida o si falla, avisa y se cierra
public class ActiVideo extends AppCompatActivity implements MediaPlayer.OnErrorListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_video);

        String url = getIntent().getStringExtra("URL_VIDEO");
        // A null extra, or one that fails the url pattern, closes the screen before the VideoView
        // is touched.
        if (url == null || !AppUtils.matchesPattern(url, AppConstants.url)) {
            close();
            return;
        }
        VideoView video = findViewById(R.id.video);
        video.setOnErrorListener(this);
        video.setVideoURI(Uri.parse(url));
        video.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        close();
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // on top of the toast.
        return true;
    }

    private void close() {
        Toast.makeText(this, AppUtils.getErrorMessage(this, 1), Toast.LENGTH_SHORT).show();
        finish();
    }
}
