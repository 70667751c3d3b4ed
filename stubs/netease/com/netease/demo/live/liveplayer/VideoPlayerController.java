// Stand-in for the live demo module's VideoPlayerController (com.netease.demo.live.liveplayer), the media
// player: a device stand-in that "plays" a URL into an NEVideoView and reports to the screen's PlayerUi
// on the main looper. Start: showLoading(true), then (posted) showLoading(false) and setFileName, or
// onError when the URL can't be played (empty, unknown scheme, missing file). A video (not a live
// stream) completes after a simulated duration of playing time (system property
// "netease.player.durationMs", default 15000; paused time does not count), or when the view's
// complete() is called; a live stream plays until complete() or fail(message) on the view.
package com.netease.demo.live.liveplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerController implements NEVideoView.Listener {
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtmp", "rtsp", "file");

    private final Activity activity;
    private final PlayerContract.PlayerUi ui;
    private final NEVideoView videoView;
    private final NEVideoControlLayout controlLayout;
    private final boolean isLive;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            onPrepared();
        }
    };
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            onPlaybackComplete();
        }
    };

    private String url;
    private boolean prepared;
    private boolean paused;
    private boolean released;
    private long remainingMs;
    private long endAt;

    public VideoPlayerController(Activity activity, PlayerContract.PlayerUi ui, NEVideoView videoView,
                                 NEVideoControlLayout controlLayout, String url, int bufferStrategy,
                                 boolean isLive, boolean hardwareDecode) {
        this.activity = activity;
        this.ui = ui;
        this.videoView = videoView;
        this.controlLayout = controlLayout;
        this.url = url;
        this.isLive = isLive;
        if (controlLayout != null) {
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prepared) {
                        controlLayout.toggle();
                    }
                }
            });
        }
    }

    public void initVideo() {
        start();
    }

    public void switchContentUrl(String url) {
        this.url = url;
        start();
    }

    public void onActivityResume() {
        if (!paused || released) {
            return;
        }
        paused = false;
        if (prepared) {
            videoView.setPlaying(true);
            scheduleEnd();
        }
    }

    public void onActivityPause() {
        if (paused || released) {
            return;
        }
        paused = true;
        if (prepared) {
            handler.removeCallbacks(finish);
            remainingMs = Math.max(0, endAt - SystemClock.uptimeMillis());
            videoView.setPlaying(false);
        }
    }

    public void onActivityDestroy() {
        released = true;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
        videoView.setPlaying(false);
        videoView.setListener(null);
    }

    private void start() {
        handler.removeCallbacksAndMessages(null);
        released = false;
        prepared = false;
        videoView.setListener(this);
        videoView.setPlaying(false);
        ui.showLoading(true);
        handler.post(prepare);
    }

    private void onPrepared() {
        ui.showLoading(false);
        if (!playable(url)) {
            ui.onError("视频无法播放: " + url);
            return;
        }
        prepared = true;
        Uri uri = Uri.parse(url);
        ui.setFileName(uri.getLastPathSegment());
        remainingMs = Long.getLong("netease.player.durationMs", 15000L);
        if (!paused) {
            videoView.setPlaying(true);
            scheduleEnd();
        }
        if (controlLayout != null) {
            controlLayout.show();
        }
    }

    private void scheduleEnd() {
        if (!isLive) {
            endAt = SystemClock.uptimeMillis() + remainingMs;
            handler.postDelayed(finish, remainingMs);
        }
    }

    private static boolean playable(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || !SCHEMES.contains(scheme.toLowerCase())) {
            return false;
        }
        return !"file".equalsIgnoreCase(scheme) || new File(uri.getPath()).exists();
    }

    @Override
    public void onPlaybackComplete() {
        if (released || !prepared) {
            return;
        }
        prepared = false;
        handler.removeCallbacks(finish);
        videoView.setPlaying(false);
        ui.onCompletion();
    }

    @Override
    public void onPlaybackError(String message) {
        if (released) {
            return;
        }
        prepared = false;
        handler.removeCallbacks(finish);
        videoView.setPlaying(false);
        ui.onError(message);
    }
}
