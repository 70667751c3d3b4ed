/*
 * HuaxiUtils.loginChat passes the outcome of a chat login here.
 */
package com.zalnetra.hxlsdx.ui.chat;

public interface OnLoginCallBack {
    /*登录成功或者失败的回调*/
    void onCallBack(boolean isSuccess);
}
