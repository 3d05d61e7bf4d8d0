/*
 * Stores a picture object as its box plus the name of its image file.
 */
package com.jalderel.animation.paint.dto;

public final class DraggableImageDto extends DraggableBoxDto {

    /**
     * image file in the root folder
     */
    private String fileName;

    public DraggableImageDto() {
    }

    public DraggableImageDto(String fileName, double minX, double minY, double maxX, double maxY) {
        super(minX, minY, maxX, maxY);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        // The file name comes only from a previous image record; the box is copied by
        // DraggableBoxDto.recovery.
        if (pre instanceof DraggableImageDto same) {
            fileName = same.fileName;
        }
    }
}
