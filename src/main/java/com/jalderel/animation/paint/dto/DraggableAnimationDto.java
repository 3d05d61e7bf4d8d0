/*
 * Stores a frame-by-frame animation object as its box plus the list of names of its frame image
 * files.
 */
package com.jalderel.animation.paint.dto;

import java.util.List;

public final class DraggableAnimationDto extends DraggableBoxDto {

    /**
     * frame image files in the root folder
     */
    private List<String> frameFiles;

    public DraggableAnimationDto() {
    }

    public DraggableAnimationDto(List<String> frameFiles, double minX, double minY, double maxX, double maxY) {
        super(minX, minY, maxX, maxY);
        this.frameFiles = frameFiles;
    }

    public List<String> getFrameFiles() {
        return frameFiles;
    }

    public void setFrameFiles(List<String> frameFiles) {
        this.frameFiles = frameFiles;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // Takes the previous slide's frame list by reference, so both records then share one list.
        // A previous record of another type leaves the frames as they are.
        if (pre instanceof DraggableAnimationDto same) {
            frameFiles = same.frameFiles;
        }
    }
}
