/*
 * Holds the settings of one slide: its child objects, how long it shows, is removed and pauses, an
 * optional sound file name, scroll position, background color, and scale and translate values.
 * Most numeric getters treat 0 as not set and fall back to a default, so a stored 0 cannot stand
 * for a real zero duration or scale. standardize and deStandardize shift the scroll values by the
 * same offsets in opposite directions, so calling one and then the other with the same arguments
 * gives back the values.
 */
package com.jalderel.animation.paint.dto;

import java.util.ArrayList;
import java.util.List;

public class SlideDto {

    /**
     * animation list
     */
    private List<DraggableObjectDto> children;
    /**
     * slide duration
     */
    private double duration = 2;

    /**
     * slide delete duration
     */
    private double deleteDuration = 2;

    /**
     * slide duration
     */
    private double thisDuration = 0;

    /**
     * slide delete duration
     */
    private double thisDeleteDuration = 0;

    /**
     * pause duration
     */
    private double pauseDuration = 0;

    /**
     * pause duration
     */
    private double thisPauseDuration = 0;

    /**
     * sound source
     */
    private String voiceFileName;

    /**
     * vertical value: use for scroll view
     */
    private double vvalue;

    /**
     * horizontal value: use for scroll view
     */
    private double hvalue;
    private int subAnimationTimes = 1;
    /**
     * Initial color name; getBackgroundColor also returns this same name if the field is later set
     * to null.
     */
    private String backgroundColor = "PALEGOLDENROD";

    private double scaleX;
    private double scaleY;
    private double translateX;
    private double translateY;

    /**
     * Multiplies both scale getters; the initial value 0 is read as 1.
     */
    private double parentScale;

    /**
     * Subtracts the given start scroll values so vvalue and hvalue become offsets from them, e.g.
     * vvalue 0.7 with start 0.2 becomes 0.5; nothing changes while children is null.
     */
    public void standardize(double startVvalue, double startHValue) {
        if (children == null) {
            return;
        }
        vvalue -= startVvalue;
        hvalue -= startHValue;
    }

    /**
     * Reverses standardize by adding the same offsets back, and likewise does nothing while
     * children is null.
     */
    public void deStandardize(double startVvalue, double startHValue) {
        if (children == null) {
            return;
        }
        vvalue += startVvalue;
        hvalue += startHValue;
    }

    /**
     * A null list yields a new empty list on each call, which is not stored, so items added to it
     * are lost; setChildren must be used to keep them.
     */
    public List<DraggableObjectDto> getChildren() {
        if (children == null) {
            return new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<DraggableObjectDto> children) {
        this.children = children;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getDeleteDuration() {
        return deleteDuration;
    }

    public void setDeleteDuration(double deleteDuration) {
        this.deleteDuration = deleteDuration;
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    public void setVoiceFileName(String voiceFileName) {
        this.voiceFileName = voiceFileName;
    }

    public double getVvalue() {
        return vvalue;
    }

    public void setVvalue(double vvalue) {
        this.vvalue = vvalue;
    }

    public double getHvalue() {
        return hvalue;
    }

    public void setHvalue(double hvalue) {
        this.hvalue = hvalue;
    }

    public int getSubAnimationTimes() {
        return subAnimationTimes;
    }

    public void setSubAnimationTimes(int subAnimationTimes) {
        this.subAnimationTimes = subAnimationTimes;
    }

    /**
     * 0 means no per-slide value: with thisDuration 0 and duration 2, the default, this returns 2.
     * The delete and pause getters below follow the same rule, though pause falls back to 0 by
     * default.
     */
    public double getThisDuration() {
        if (thisDuration == 0) {
            return duration;
        }
        return thisDuration;
    }

    public void setThisDuration(double thisDuration) {
        this.thisDuration = thisDuration;
    }

    public double getThisDeleteDuration() {
        if (thisDeleteDuration == 0) {
            return deleteDuration;
        }
        return thisDeleteDuration;
    }

    public void setThisDeleteDuration(double thisDeleteDuration) {
        this.thisDeleteDuration = thisDeleteDuration;
    }

    public double getPauseDuration() {
        return pauseDuration;
    }

    public void setPauseDuration(double pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    public double getThisPauseDuration() {
        if (thisPauseDuration == 0) {
            return pauseDuration;
        }
        return thisPauseDuration;
    }

    public void setThisPauseDuration(double thisPauseDuration) {
        this.thisPauseDuration = thisPauseDuration;
    }

    public String getBackgroundColor() {
        if (backgroundColor == null) {
            return "PALEGOLDENROD";
        }
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public double getScaleX() {
        // An unset scale of 0 counts as 1 and is then multiplied by the parent scale, e.g. scaleX
        // 0 with parentScale 0.5 gives 0.5, and scaleX 2 with parentScale 0 gives 2. getScaleY
        // works the same way; the translate values are returned unscaled.
        return getParentScale() * (scaleX == 0 ? 1 : scaleX);
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return getParentScale() * (scaleY == 0 ? 1 : scaleY);
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public double getTranslateX() {
        return translateX;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
    }

    public double getParentScale() {
        if (parentScale == 0) {
            return 1;
        }
        return parentScale;
    }

    public void setParentScale(double parentScale) {
        this.parentScale = parentScale;
    }
}
