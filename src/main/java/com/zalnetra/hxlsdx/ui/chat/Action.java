/*
 * Single-method listener, registered and removed through an ActionChange.
 */
package com.zalnetra.hxlsdx.ui.chat;

public interface Action {

    /*
    * 清理未读数
    * */
    void clearAllUnRead();
}
