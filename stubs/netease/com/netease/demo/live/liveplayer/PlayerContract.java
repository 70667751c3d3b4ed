// Stand-in for the live demo module's PlayerContract (com.netease.demo.live.liveplayer): what the player
// reports to the screen that shows it.
package com.netease.demo.live.liveplayer;

public interface PlayerContract {
    interface PlayerUi {
        void onBufferingUpdate();

        void onSeekComplete();

        boolean onCompletion();

        boolean onError(String errorInfo);

        void setFileName(String name);

        void showLoading(boolean show);

        void showAudioAnimate(boolean show);
    }
}
