/*
 * Holds the settings of one rotation, with two pivots, two angles and two flip flags, and turns
 * them into a JavaFX timeline or a FlipRotateTransform. genAnimation chooses one pivot and one
 * angle from the flip flags, while genTransform passes every value on unchanged. genAnimation
 * always reads rotatedPivot and reads pivot only when a flip flag is set, but genTransform and
 * clone read both pivots, so both must be non-null there.
 */
package com.jalderel.animation.paint.dto;

import app.media.FlipRotateTransform;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.util.Duration;

public class RotateDto extends AnimationDto {

    /**
     * rotate pivot
     */
    private XYDto pivot;

    /**
     * rotate angle
     */
    private double angle;

    private XYDto rotatedPivot;

    private double angle2;

    /**
     * if it had been rotated
     */
    boolean isRotate = false;

    private boolean upDownFlip;

    private boolean leftRightFlip;

    public RotateDto() {
    }

    public RotateDto(XYDto pivot, double angle, XYDto rotatedPivot, double angle2, boolean isRotate, boolean upDownFlip, boolean leftRightFlip) {
        this.pivot = pivot;
        this.angle = angle;
        this.rotatedPivot = rotatedPivot;
        this.angle2 = angle2;
        this.isRotate = isRotate;
        this.upDownFlip = upDownFlip;
        this.leftRightFlip = leftRightFlip;
    }

    public XYDto getPivot() {
        return pivot;
    }

    public void setPivot(XYDto pivot) {
        this.pivot = pivot;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public boolean isRotate() {
        return isRotate;
    }

    public void setRotate(boolean rotate) {
        isRotate = rotate;
    }

    public XYDto getRotatedPivot() {
        return rotatedPivot;
    }

    public void setRotatedPivot(XYDto rotatedPivot) {
        this.rotatedPivot = rotatedPivot;
    }

    public double getAngle2() {
        return angle2;
    }

    public void setAngle2(double angle2) {
        this.angle2 = angle2;
    }

    public boolean isUpDownFlip() {
        return upDownFlip;
    }

    public void setUpDownFlip(boolean upDownFlip) {
        this.upDownFlip = upDownFlip;
    }

    public boolean isLeftRightFlip() {
        return leftRightFlip;
    }

    public void setLeftRightFlip(boolean leftRightFlip) {
        this.leftRightFlip = leftRightFlip;
    }

    /**
     * Changes the given node: each call appends a new Rotate at angle 0 to its transforms, and the
     * returned timeline turns that Rotate to the chosen angle over the given time, so repeated
     * calls stack several rotations on the node.
     */
    protected Animation genAnimation(Duration time, Node node) {
        double x = getRotatedPivot().getX();
        double y = getRotatedPivot().getY();
        double finalAngel = getAngle2();
        // flipped ends true only when exactly one flip flag is set; with neither or both flags it
        // stays false and angle2 is kept as the final angle.
        boolean flipped = false;
        if (leftRightFlip) {
            flipped = true;
        }
        if (upDownFlip) {
            flipped = !flipped;
        }
        if (flipped) {
            finalAngel = getAngle();
        }
        // Any flip flag, even both, swaps rotatedPivot for pivot; so with both flags set the
        // rotation uses pivot with angle2, and with just one it uses pivot with angle.
        if (leftRightFlip || upDownFlip) {
            x = getPivot().getX();
            y = getPivot().getY();
        }
        Rotate rotate = new Rotate(0, x, y);
        node.getTransforms().add(rotate);
        Timeline rotateTimeline = new Timeline(
                new KeyFrame(time, new KeyValue(rotate.angleProperty(), finalAngel)));
        return rotateTimeline;
    }

    @Override
    public Transform genTransform() {
        return new FlipRotateTransform(getAngle(), getPivot().getX(), getPivot().getY(), getAngle2(), getRotatedPivot().getX(), getRotatedPivot().getY(), isUpDownFlip(), isLeftRightFlip());
    }

    @Override
    protected RotateDto clone() {
        try {
            RotateDto rotateDto = (RotateDto) super.clone();
            // Both pivots are cloned so the copy can be changed without touching this object's
            // pivots; a null pivot here throws a NullPointerException, which the catch below does
            // not handle.
            rotateDto.pivot = rotateDto.pivot.clone();
            rotateDto.rotatedPivot = rotateDto.rotatedPivot.clone();
            return rotateDto;
        } catch (CloneNotSupportedException e) {
            // On failure the stack trace is printed and null is returned, so callers of cloneMe
            // may receive null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public RotateDto cloneMe() {
        return this.clone();
    }
}
