/*
 * Stores a free drawing as its list of points.
 */
package com.jalderel.animation.paint.dto;

import java.util.List;

public final class DraggableFreeDrawDto extends DraggableObjectDto {

    /**
     * points of the drawing
     */
    private List<XYDto> dots;

    public DraggableFreeDrawDto() {
    }

    public DraggableFreeDrawDto(List<XYDto> dots) {
        this.dots = dots;
    }

    public List<XYDto> getDots() {
        return dots;
    }

    public void setDots(List<XYDto> dots) {
        this.dots = dots;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // Takes the previous points list by reference, so later changes to either list show in
        // both records.
        if (pre instanceof DraggableFreeDrawDto same) {
            dots = same.dots;
        }
    }
}
