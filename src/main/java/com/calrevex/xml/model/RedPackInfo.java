/*
 * Holds a red pack's name and value as plain strings with getters and setters; nothing is checked,
 * so either stays null until set.
 */
package com.calrevex.xml.model;

public class RedPackInfo {

    private String redPackName;
    private String redPackValue;

    public String getRedPackName() {
        return redPackName;
    }

    public void setRedPackName(String redPackName) {
        this.redPackName = redPackName;
    }

    public String getRedPackValue() {
        return redPackValue;
    }

    public void setRedPackValue(String redPackValue) {
        this.redPackValue = redPackValue;
    }
}
