/*
 * Holds helpers for the chat account and for an alert sound. The chat ID is the user ID stored in
 * SPUtils, turned into a string, or null when that ID is 0. loginChat logs in to EMClient with
 * that ID, and on success loads all conversations and groups into memory before a caller relies on
 * them. initBeepSound plays a bundled asset through one static MediaPlayer.
 */
package com.zalnetra.hxlsdx.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.sinata.xldutils_kotlin.utils.SPUtils;

import com.zalnetra.hxlsdx.ui.chat.OnLoginCallBack;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.IOException;

/**
 * <pre>
 *      一些需要特殊判断的对外接口
 *</pre>
 */

public class HuaxiUtils {

    /**
     * 没登录，返回null
     */
    @Nullable
    public static String getChatID() {
        // 0 is both the default for a missing key and the "not logged in" marker.
        int userID = SPUtils.Companion.instance().getInt(Const.User.INSTANCE.getUSER_ID(), 0);
        //在登录界面，未登录状态,不提供userID
        if (userID == 0) {
            return null;
        } else {
            return userID + "";
        }
    }

    //获得ChatID
    public static String getChatID(int userID) {
        // Unlike the no-argument overload, this applies no 0 check, so 0 becomes "0".
        return userID + "";
    }

    //获得ChatPassword
    public static String getChatPassword() {
        return "<CHAT_PASSWORD>";
    }

    //登录环信
    public static void loginChat(@Nullable OnLoginCallBack onLoginCallBack) {
        final String chatID = getChatID();
        final String chatPassword = getChatPassword();

        // isEmpty also covers null; in this branch the callback is never called, so a caller
        // waiting on it gets no answer.
        if (TextUtils.isEmpty(chatID)) {
            Log.e("---->", "环信ID为null");
        } else {
            EMClient.getInstance().login(chatID, chatPassword, new EMCallBack() {
                @Override
                public void onSuccess() {
                    if (onLoginCallBack != null) {
                        onLoginCallBack.onCallBack(true);
                    }
                    // 加载会话到内存中
                    EMClient.getInstance().chatManager().loadAllConversations();
                    EMClient.getInstance().groupManager().loadAllGroups();
                    Log.e("环信登录成功 chatID", chatID);

                }

                @Override
                public void onError(int error, String msg) {
                    if (onLoginCallBack != null) {
                        onLoginCallBack.onCallBack(false);
                    }
                    // The error code and chatID are joined with no separator between them.
                    Log.e("聊天登录失败:", error + chatID + "  " + msg);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        }
    }

    //登录环信
    public static void loginChat() {
        loginChat(null);
    }

    /**
     * A single shared player; initBeepSound releases it and makes a new one unless it is still
     * playing.
     */
    private static MediaPlayer sMediaPlayer;

    //提示音
    public static void initBeepSound(Activity activity) {
        try {
            // A null activity does nothing; while the sound is still playing, the call is skipped
            // rather than restarting it.
            if (activity != null&&(sMediaPlayer==null||!sMediaPlayer.isPlaying())) {
                AssetFileDescriptor file = activity.getAssets()
                        .openFd("didi.wav");
                // The old player's native resources are freed before the reference is replaced.
                if (sMediaPlayer != null) sMediaPlayer.release();
                sMediaPlayer = new MediaPlayer();
                sMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        sMediaPlayer.reset();
                        // Returning false makes MediaPlayer also call the completion listener,
                        // which is empty.
                        return false;
                    }
                });
                try {
                    sMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                        }
                    });
                    sMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    // The player has taken the descriptor range in setDataSource, so the asset
                    // handle is closed before playback.
                    file.close();
                    // prepare is synchronous, so it blocks the calling thread until the file is
                    // decoded enough to play.
                    sMediaPlayer.prepare();
                    sMediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
