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

    /**
     * Each member takes its own state on the previous slide, with no animation of its own.
     */
    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        if (pre instanceof DraggableCompositionDto same) {
            for (DraggableObjectDto member : members) {
                for (DraggableObjectDto preMember : same.members) {
                    if (member.getId().equals(preMember.getId())) {
                        member.recovery(preMember);
                        member.setThisAnimations(null);
                    }
                }
            }
        }
    }
}
