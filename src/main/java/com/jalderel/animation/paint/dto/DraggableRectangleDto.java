/*
 * A rectangle adds nothing to DraggableBoxDto and uses its box and recovery unchanged.
 */
package com.jalderel.animation.paint.dto;

public final class DraggableRectangleDto extends DraggableBoxDto {

    public DraggableRectangleDto() {
    }

    public DraggableRectangleDto(double minX, double minY, double maxX, double maxY) {
        super(minX, minY, maxX, maxY);
    }
}
