/*
 * Stores a straight line object by its two end points, on top of the shared object state kept in
 * DraggableObjectDto.
 */
package com.jalderel.animation.paint.dto;

public final class DraggableLineDto extends DraggableObjectDto {

    /**
     * x of the start
     */
    private double startX;

    /**
     * y of the start
     */
    private double startY;

    /**
     * x of the end
     */
    private double endX;

    /**
     * y of the end
     */
    private double endY;

    /**
     * Both end points stay at (0, 0) until they are set.
     */
    public DraggableLineDto() {
    }

    public DraggableLineDto(double startX, double startY, double endX, double endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public double getStartX() {
        return startX;
    }

    public void setStartX(double startX) {
        this.startX = startX;
    }

    public double getStartY() {
        return startY;
    }

    public void setStartY(double startY) {
        this.startY = startY;
    }

    public double getEndX() {
        return endX;
    }

    public void setEndX(double endX) {
        this.endX = endX;
    }

    public double getEndY() {
        return endY;
    }

    public void setEndY(double endY) {
        this.endY = endY;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // Copies both end points from a previous line. With a record of another type, only the
        // shared state from super.recovery changes.
        if (pre instanceof DraggableLineDto same) {
            startX = same.startX;
            startY = same.startY;
            endX = same.endX;
            endY = same.endY;
        }
    }
}
