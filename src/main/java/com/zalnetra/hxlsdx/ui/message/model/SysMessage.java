package com.zalnetra.hxlsdx.ui.message.model;

/**
 * 系统消息 (getSysMessage).
 */
public class SysMessage {
    private String title;
    private String content;
    private long addTime;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getAddTime() { return addTime; }
}
