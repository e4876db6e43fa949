/*
 * Carries three integer text sizes with getters and setters. Each field starts at 0, so a size
 * that was never set reads as 0 rather than as a default.
 */
package com.lorvitor.uniplugin.wmarkcamera.model;

/**
 * The watermark text sizes (sp) stored in SharedPreferences "mark_settings".
 */
public class WatermarkSettings {
    private int titleTextSize;
    private int contentTextSize;
    private int bottomTextSize;

    public int getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public int getContentTextSize() {
        return contentTextSize;
    }

    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public int getBottomTextSize() {
        return bottomTextSize;
    }

    public void setBottomTextSize(int bottomTextSize) {
        this.bottomTextSize = bottomTextSize;
    }
}
