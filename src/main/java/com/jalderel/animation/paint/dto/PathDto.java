/*
 * Stores one point of a path with the PathType that says how it is reached. The fields are plain
 * bean properties with no checks, and the no-argument constructor leaves the type null.
 */
package com.jalderel.animation.paint.dto;

import app.model.PathType;

public final class PathDto {

    /**
     * x position
     */
    private double x;

    /**
     * y position
     */
    private double y;

    /**
     * how the point is reached
     */
    private PathType type;

    public PathDto() {
    }

    public PathDto(double x, double y, PathType type) {
        this.x = x;
        this.y = y;
        this.type = type;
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

    public PathType getType() {
        return type;
    }

    public void setType(PathType type) {
        this.type = type;
    }
}
