package com.jalderel.animation.paint.dto;

import java.util.List;

public final class DraggableAnimationDto extends DraggableObjectDto {

    /**
     * frame image files in the root folder
     */
    private List<String> frameFiles;

    /**
     * left of the box
     */
    private double minX;

    /**
     * top of the box
     */
    private double minY;

    /**
     * right of the box
     */
    private double maxX;

    /**
     * bottom of the box
     */
    private double maxY;

    public DraggableAnimationDto() {
    }

    public DraggableAnimationDto(List<String> frameFiles, double minX, double minY, double maxX, double maxY) {
        this.frameFiles = frameFiles;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public List<String> getFrameFiles() {
        return frameFiles;
    }

    public void setFrameFiles(List<String> frameFiles) {
        this.frameFiles = frameFiles;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }
}
