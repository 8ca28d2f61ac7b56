/*
 * Video stream info: duration, status and several stream addresses as strings, plus an MP4 part
 * created up front.
 */
package com.calrevex.xml.model;

public class YoukuVideo {

    public String duration;
    public String status;
    public String stream3gp;
    public String stream3gp_rtsp;
    public String stream3gphd;
    public String stream3gphd_rtsp;
    public String streamm3u8;

    public YoukuVideoMP4 youkuVideoMp4=new YoukuVideoMP4();

    /**
     * Lists duration, status and the 3gp streams only; streamm3u8 and the MP4 part are left out of
     * the text.
     */
    @Override
    public String toString() {
        return "YoukuVideo [duration=" + duration + ", status=" + status
                + ", stream3gp=" + stream3gp + ", stream3gp_rtsp="
                + stream3gp_rtsp + ", stream3gphd=" + stream3gphd
                + ", stream3gphd_rtsp=" + stream3gphd_rtsp + "]";
    }

}
