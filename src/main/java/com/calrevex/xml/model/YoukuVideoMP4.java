/*
 * MP4 part of a video with total seconds and URL as strings, both null until their setters are
 * called.
 */
package com.calrevex.xml.model;

public class YoukuVideoMP4 {

    private String totolsecond;
    private String url;

    public String getTotolsecond() {
        return totolsecond;
    }

    public void setTotolsecond(String totolsecond) {
        this.totolsecond = totolsecond;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
