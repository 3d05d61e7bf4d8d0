/*
 * Records that one object's handle follows another object's handle, as two object ids with an
 * AnchorType each. The no-argument constructor and setters suit a bean-style reader. equals and
 * hashCode use all four fields, so two binds with the same ids and handles count as one in sets
 * and maps.
 */
package com.jalderel.animation.paint.dto;

import alignment.AnchorType;

import java.util.Objects;

public final class AnchorBindDto {

    /**
     * id of the object whose handle follows
     */
    private String sourceId;

    /**
     * handle of the source
     */
    private AnchorType sourceType;

    /**
     * id of the object whose handle is followed
     */
    private String targetId;

    /**
     * handle of the target
     */
    private AnchorType targetType;

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public AnchorBindDto() {
    }

    public AnchorBindDto(String sourceId, AnchorType sourceType, String targetId, AnchorType targetType) {
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.targetId = targetId;
        this.targetType = targetType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public AnchorType getSourceType() {
        return sourceType;
    }

    public void setSourceType(AnchorType sourceType) {
        this.sourceType = sourceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public AnchorType getTargetType() {
        return targetType;
    }

    public void setTargetType(AnchorType targetType) {
        this.targetType = targetType;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) gives false; the class is final, so no
        // subclass can make the comparison one-sided.
        if (!(o instanceof AnchorBindDto)) {
            return false;
        }
        AnchorBindDto other = (AnchorBindDto) o;
        // Handle types are enum values, so == compares them; Objects.equals lets a null id match
        // only another null id.
        return Objects.equals(sourceId, other.sourceId) && sourceType == other.sourceType
                && Objects.equals(targetId, other.targetId) && targetType == other.targetType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal binds always give equal
        // hashes.
        return Objects.hash(sourceId, sourceType, targetId, targetType);
    }
}
