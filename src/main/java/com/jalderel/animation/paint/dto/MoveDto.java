/*
 * Describes one straight-line move of a node and turns it into either a JavaFX path animation or a
 * transform. genAnimation reads only the translate pair, while genTransform hands all four values
 * to MatrixTransform, so the change pair affects only the transform. cloneMe returns a
 * field-for-field copy, which shares nothing with the source because every field is a primitive
 * double.
 */
package com.jalderel.animation.paint.dto;

import app.media.MatrixTransform;

import javafx.animation.Animation;
import javafx.animation.PathTransition;
import javafx.scene.Node;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.Transform;
import javafx.util.Duration;

public class MoveDto extends AnimationDto {

    /**
     *  x axis change
     */
    private double xChange;

    /**
     *  y axis change
     */
    private double yChange;

    /**
     * x axis translate
     */
    private double translateX;

    /**
     * y axis translate
     */
    private double translateY;

    public MoveDto() {
    }

    public MoveDto(double xChange, double yChange, double translateX, double translateY) {
        this.xChange = xChange;
        this.yChange = yChange;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public double getxChange() {
        return xChange;
    }

    public void setxChange(double xChange) {
        this.xChange = xChange;
    }

    public double getyChange() {
        return yChange;
    }

    public void setyChange(double yChange) {
        this.yChange = yChange;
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

    /**
     * Builds a two-point path from the given start to start plus translate and moves the node
     * along it over the given time; for example start (10, 20) with translate (5, -3) draws a line
     * to (15, 17). The change pair is not read here.
     */
    protected Animation genAnimation(Duration time, Node node, double startX, double startY) {
        Path path = new Path();
        path.getElements().add(new MoveTo(startX, startY));
        path.getElements().add(new LineTo(startX + translateX, startY + translateY));
        PathTransition pathTransition = new PathTransition();
        pathTransition.setDuration(time);
        pathTransition.setNode(node);
        pathTransition.setPath(path);
        return pathTransition;
    }

    @Override
    public Transform genTransform() {
        // Arguments go to MatrixTransform in this order: 1, 0, xChange, 0, 1, yChange, translateX,
        // translateY.
        return new MatrixTransform(1, 0, xChange, 0, 1, yChange, translateX, translateY);
    }

    @Override
    protected MoveDto clone() {
        try {
            return (MoveDto) super.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the stack trace is printed and null is returned, so callers of cloneMe
            // may receive null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public MoveDto cloneMe() {
        return this.clone();
    }
}
