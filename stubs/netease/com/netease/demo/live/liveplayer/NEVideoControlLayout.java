// Stand-in for the live demo module's NEVideoControlLayout (com.netease.demo.live.liveplayer): the player's
// control overlay. The controller shows it when playback starts and on each tap of the video view; it
// hides itself after a few seconds or on the next tap. Each change is reported to the listener.
package com.netease.demo.live.liveplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NEVideoControlLayout extends FrameLayout {
    public interface ChangeVisibleListener {
        void onShown();

        void onHidden();
    }

    static final long SHOW_TIME_MS = 3000;

    private final boolean fullScreen;
    private ChangeVisibleListener listener;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public NEVideoControlLayout(Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;
        setVisibility(GONE);
    }

    public void setChangeVisibleListener(ChangeVisibleListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        handler.removeCallbacks(autoHide);
        handler.postDelayed(autoHide, SHOW_TIME_MS);
        if (showing) {
            return;
        }
        showing = true;
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShown();
        }
    }

    public void hide() {
        handler.removeCallbacks(autoHide);
        if (!showing) {
            return;
        }
        showing = false;
        setVisibility(GONE);
        if (listener != null) {
            listener.onHidden();
        }
    }

    void toggle() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }
}
