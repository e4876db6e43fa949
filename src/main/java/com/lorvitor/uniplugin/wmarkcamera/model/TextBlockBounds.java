package com.lorvitor.uniplugin.wmarkcamera.model;

/**
 * Where the watermark text block was drawn: its left edge, the title's and the bottom text's
 * baselines, the lowest content line's baseline and the index of the last content line.
 */
public class TextBlockBounds {
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float bottomStartY;
    private int index;

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public float getBottomStartY() {
        return bottomStartY;
    }

    public void setBottomStartY(float bottomStartY) {
        this.bottomStartY = bottomStartY;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
