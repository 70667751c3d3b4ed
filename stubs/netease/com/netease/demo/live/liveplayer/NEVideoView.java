// Stand-in for the live demo module's NEVideoView (com.netease.demo.live.liveplayer), the video surface:
// a renderer stand-in that draws a plain frame (black when idle, slate while a video plays, teal while it
// shows the lecturer's camera preview). complete() and fail(message) let a test (or the start run) end
// the playing video or break it, as the stream would; the controller playing into the view reports it.
package com.netease.demo.live.liveplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class NEVideoView extends View {
    interface Listener {
        void onPlaybackComplete();

        void onPlaybackError(String message);
    }

    private Listener listener;
    private boolean playing;
    private String previewUrl;

    public NEVideoView(Context context) {
        super(context);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows the camera preview of a stream pushed to {@code pushUrl} (the device stand-in). */
    public void startPreview(String pushUrl) {
        previewUrl = pushUrl;
        invalidate();
    }

    public void stopPreview() {
        previewUrl = null;
        invalidate();
    }

    /** The video reaches its end. */
    public void complete() {
        if (listener != null) {
            listener.onPlaybackComplete();
        }
    }

    /** The video breaks off with {@code message}. */
    public void fail(String message) {
        if (listener != null) {
            listener.onPlaybackError(message);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(previewUrl != null ? Color.rgb(0, 105, 92) : playing ? Color.rgb(55, 71, 79) : Color.BLACK);
    }
}
