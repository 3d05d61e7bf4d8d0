package com.jalderel.animation.paint.dto;

public final class DraggableRectangleDto extends DraggableObjectDto {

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

    public DraggableRectangleDto() {
    }

    public DraggableRectangleDto(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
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
