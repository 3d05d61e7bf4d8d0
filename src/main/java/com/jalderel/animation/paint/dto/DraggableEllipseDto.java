/*
 * Stores an ellipse object by its centre and two radii, on top of the paint, transform and
 * animation state held by DraggableObjectDto. recovery copies that geometry from the previous
 * slide's record.
 */
package com.jalderel.animation.paint.dto;

public final class DraggableEllipseDto extends DraggableObjectDto {

    /**
     * x of the centre
     */
    private double centerX;

    /**
     * y of the centre
     */
    private double centerY;

    /**
     * horizontal radius
     */
    private double radiusX;

    /**
     * vertical radius
     */
    private double radiusY;

    /**
     * Leaves the centre and radii at 0 until a reader fills them through the setters.
     */
    public DraggableEllipseDto() {
    }

    public DraggableEllipseDto(double centerX, double centerY, double radiusX, double radiusY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getRadiusX() {
        return radiusX;
    }

    public void setRadiusX(double radiusX) {
        this.radiusX = radiusX;
    }

    public double getRadiusY() {
        return radiusY;
    }

    public void setRadiusY(double radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // Only a previous ellipse supplies geometry. For a record of another type the base state
        // is still taken, but the centre and radii stay as they are.
        if (pre instanceof DraggableEllipseDto same) {
            centerX = same.centerX;
            centerY = same.centerY;
            radiusX = same.radiusX;
            radiusY = same.radiusY;
        }
    }
}
