/*
 * Feed wrapping one YoukuVideo, created up front so the getter returns an object unless null is
 * set.
 */
package com.calrevex.xml.model;

public class YoukuVideoFeed extends Feed{

    private YoukuVideo youkuVideo=new YoukuVideo();

    public YoukuVideo getYoukuVideo() {
        return youkuVideo;
    }

    public void setYoukuVideo(YoukuVideo youkuVideo) {
        this.youkuVideo = youkuVideo;
    }
}
