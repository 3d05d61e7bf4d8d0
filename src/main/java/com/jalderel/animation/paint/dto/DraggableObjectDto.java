/*
 * Base record for each object on a slide: its id, paint settings, position, pivot, in and out
 * animation choices, and two transform lists. hisAnimations holds transforms inherited from
 * earlier slides, and thisAnimations holds those made on this slide. recovery rolls a previous
 * slide's record forward by joining those two lists, so each slide's history grows by the previous
 * slide's own list. The subclasses shown override recovery, call super first, and then copy their
 * own geometry when the previous record has their type.
 */
package com.jalderel.animation.paint.dto;

import java.util.ArrayList;
import java.util.List;

public abstract class DraggableObjectDto {

    /**
     * object id
     */
    private String id;

    /**
     * 1 when only the outline is painted
     */
    private int stroke;

    /**
     * fill or outline colour
     */
    private String paint = "0x0000ffff";

    /**
     * outline colour
     */
    private String strokePaint = "0x0000ffff";

    /**
     * line width
     */
    private double width = 1;

    /**
     * transforms taken over from the previous slides
     */
    private List<AnimationDto> hisAnimations;

    /**
     * transforms made on this slide
     */
    private List<AnimationDto> thisAnimations;

    /**
     * x of the node in the canvas
     */
    private double panelX;

    /**
     * y of the node in the canvas
     */
    private double panelY;

    /**
     * x of the pivot
     */
    private double centerMeX;

    /**
     * y of the pivot
     */
    private double centerMeY;

    /**
     * in-animation (InAnimation name)
     */
    private String inAnmtType;

    /**
     * out-animation (OutAnimation name)
     */
    private String outAnmtType;

    /**
     * in-animation distance
     */
    private double inAnmtLen;

    /**
     * out-animation distance
     */
    private double outAnmtLen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public String getPaint() {
        return paint;
    }

    public void setPaint(String paint) {
        this.paint = paint;
    }

    public String getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(String strokePaint) {
        this.strokePaint = strokePaint;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public List<AnimationDto> getHisAnimations() {
        // A null list gives a fresh empty list that is not stored, so items added to it are lost;
        // setHisAnimations is what changes the stored list.
        if (hisAnimations == null) {
            return new ArrayList<>();
        }
        return hisAnimations;
    }

    public void setHisAnimations(List<AnimationDto> hisAnimations) {
        this.hisAnimations = hisAnimations;
    }

    public List<AnimationDto> getThisAnimations() {
        // Same rule as the history getter: a new empty list is returned but not kept.
        if (thisAnimations == null) {
            return new ArrayList<>();
        }
        return thisAnimations;
    }

    public void setThisAnimations(List<AnimationDto> thisAnimations) {
        this.thisAnimations = thisAnimations;
    }

    public double getPanelX() {
        return panelX;
    }

    public void setPanelX(double panelX) {
        this.panelX = panelX;
    }

    public double getPanelY() {
        return panelY;
    }

    public void setPanelY(double panelY) {
        this.panelY = panelY;
    }

    public double getCenterMeX() {
        return centerMeX;
    }

    public void setCenterMeX(double centerMeX) {
        this.centerMeX = centerMeX;
    }

    public double getCenterMeY() {
        return centerMeY;
    }

    public void setCenterMeY(double centerMeY) {
        this.centerMeY = centerMeY;
    }

    public String getInAnmtType() {
        return inAnmtType;
    }

    public void setInAnmtType(String inAnmtType) {
        this.inAnmtType = inAnmtType;
    }

    public String getOutAnmtType() {
        return outAnmtType;
    }

    public void setOutAnmtType(String outAnmtType) {
        this.outAnmtType = outAnmtType;
    }

    public double getInAnmtLen() {
        return inAnmtLen;
    }

    public void setInAnmtLen(double inAnmtLen) {
        this.inAnmtLen = inAnmtLen;
    }

    public double getOutAnmtLen() {
        return outAnmtLen;
    }

    public void setOutAnmtLen(double outAnmtLen) {
        this.outAnmtLen = outAnmtLen;
    }

    /**
     * Builds a new XYDto on each call, so changing the result does not move the pivot.
     */
    public XYDto findCenterXYDto() {
        return new XYDto(centerMeX, centerMeY);
    }

    /**
     * Take the previous slide's state; its history is the previous history plus the previous slide's own animations.
     */
    public void recovery(DraggableObjectDto pre) {
        // Copies into a new list, so this record never shares pre's history list. For example, a
        // pre with history [A] and own list [B] gives the history [A, B]. The items themselves are
        // shared, not cloned.
        List<AnimationDto> history = new ArrayList<>(pre.getHisAnimations());
        history.addAll(pre.getThisAnimations());
        hisAnimations = history;
        // id and thisAnimations are not copied: this record keeps its own id and its own
        // transforms.
        stroke = pre.stroke;
        paint = pre.paint;
        strokePaint = pre.strokePaint;
        width = pre.width;
        panelX = pre.panelX;
        panelY = pre.panelY;
        centerMeX = pre.centerMeX;
        centerMeY = pre.centerMeY;
        inAnmtType = pre.inAnmtType;
        outAnmtType = pre.outAnmtType;
        inAnmtLen = pre.inAnmtLen;
        outAnmtLen = pre.outAnmtLen;
    }
}
