package com.jalderel.animation.paint.dto;

import java.util.List;

public final class DraggableCompositionDto extends DraggableObjectDto {

    /**
     * the grouped objects
     */
    private List<DraggableObjectDto> members;

    public DraggableCompositionDto() {
    }

    public DraggableCompositionDto(List<DraggableObjectDto> members) {
        this.members = members;
    }

    public List<DraggableObjectDto> getMembers() {
        return members;
    }

    public void setMembers(List<DraggableObjectDto> members) {
        this.members = members;
    }
}
