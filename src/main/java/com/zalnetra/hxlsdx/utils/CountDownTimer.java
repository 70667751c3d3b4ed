package com.zalnetra.hxlsdx.utils;

/**
 * Android's CountDownTimer: counts down to a time in the future, with a tick every interval; cancel
 * stops it, and start begins it again from the full time.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
