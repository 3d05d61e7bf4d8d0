package com.jalderel.animation.paint.dto;

/**
 * An object placed in a box: a rectangle, an image or a frame animation.
 */
public abstract class DraggableBoxDto extends DraggableObjectDto {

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

    public DraggableBoxDto() {
    }

    public DraggableBoxDto(double minX, double minY, double maxX, double maxY) {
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

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        if (pre instanceof DraggableBoxDto same) {
            minX = same.minX;
            minY = same.minY;
            maxX = same.maxX;
            maxY = same.maxY;
        }
    }
}
