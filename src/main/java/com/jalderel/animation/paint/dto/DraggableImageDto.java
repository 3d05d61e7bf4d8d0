package com.jalderel.animation.paint.dto;

public final class DraggableImageDto extends DraggableObjectDto {

    /**
     * image file in the root folder
     */
    private String fileName;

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

    public DraggableImageDto() {
    }

    public DraggableImageDto(String fileName, double minX, double minY, double maxX, double maxY) {
        this.fileName = fileName;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
