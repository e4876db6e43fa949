/*
 * Holds the title, content and bottom strings as plain fields with getters and setters; each stays
 * null until its setter runs.
 */
package com.lorvitor.uniplugin.wmarkcamera.model;

/**
 * The three watermark texts of one takePicture or selectPicture call.
 */
public class WatermarkContent {
    private String title;
    private String content;
    private String bottom;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }
}
