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
     * @return the member with this id, or null
     */
    public DraggableObjectDto findMember(String id) {
        for (DraggableObjectDto member : members) {
            if (id.equals(member.getId())) {
                return member;
            }
        }
        return null;
    }

    /**
     * Each member takes its own state on the previous slide, with no animation of its own.
     */
    @Override
    public void recovery(DraggableObjectDto pre) {
        super.recovery(pre);
        if (pre instanceof DraggableCompositionDto same) {
            for (DraggableObjectDto member : members) {
                DraggableObjectDto preMember = same.findMember(member.getId());
                if (preMember != null) {
                    member.recovery(preMember);
                    member.setThisAnimations(null);
                }
            }
        }
    }
}
