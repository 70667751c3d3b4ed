/*
 * Serializable publish settings whose defaults are SD definition, filter on, beauty off, and video
 * and audio on.
 */
package com.netease.demo.live.liveStreaming;

import java.io.Serializable;

public class PublishParam implements Serializable {

    public String pushUrl = null;
    public String definition = "SD";
    public boolean useFilter = true;
    public boolean faceBeauty = false;
    public boolean openVideo = true;
    public boolean openAudio = true;
}
