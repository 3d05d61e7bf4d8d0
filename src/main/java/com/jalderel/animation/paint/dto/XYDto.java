/*
 * Holds a mutable x, y pair used for points, pivots and moves across the stored records.
 */
package com.jalderel.animation.paint.dto;

public final class XYDto implements Cloneable {

    /**
     * x position
     */
    private double x;

    /**
     * y position
     */
    private double y;

    public XYDto() {
    }

    public XYDto(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public XYDto clone() {
        try {
            // Both fields are doubles, so the shallow copy from Object.clone is a full copy; the
            // catch cannot run because the class implements Cloneable.
            return (XYDto) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
