/*
 * Stores a flip as the six values of a 2D affine matrix. genTransform rebuilds them as an Affine,
 * and genAnimation animates them; AnimationDto.genAnimation calls genAnimation for each flip in
 * turn.
 */
package com.jalderel.animation.paint.dto;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.util.Duration;

public class FlipDto extends AnimationDto {

    /**
     * x scale (-1 for a left-right flip)
     */
    private double mxx;

    /**
     * x shear
     */
    private double mxy;

    /**
     * x translate
     */
    private double tx;

    /**
     * y shear
     */
    private double myx;

    /**
     * y scale (-1 for an up-down flip)
     */
    private double myy;

    /**
     * y translate
     */
    private double ty;

    public FlipDto() {
    }

    public FlipDto(double mxx, double mxy, double tx, double myx, double myy, double ty) {
        this.mxx = mxx;
        this.mxy = mxy;
        this.tx = tx;
        this.myx = myx;
        this.myy = myy;
        this.ty = ty;
    }

    public double getMxx() {
        return mxx;
    }

    public void setMxx(double mxx) {
        this.mxx = mxx;
    }

    public double getMxy() {
        return mxy;
    }

    public void setMxy(double mxy) {
        this.mxy = mxy;
    }

    public double getTx() {
        return tx;
    }

    public void setTx(double tx) {
        this.tx = tx;
    }

    public double getMyx() {
        return myx;
    }

    public void setMyx(double myx) {
        this.myx = myx;
    }

    public double getMyy() {
        return myy;
    }

    public void setMyy(double myy) {
        this.myy = myy;
    }

    public double getTy() {
        return ty;
    }

    public void setTy(double ty) {
        this.ty = ty;
    }

    /**
     * Mirror the node about its flip axis, scaling it through zero.
     */
    protected Animation genAnimation(Duration time, Node node) {
        // The Scale pivots at half the translation. A left-right flip maps x to tx - x, which
        // leaves x = tx / 2 in place, so tx of 200 gives a mirror axis at x 100.
        Scale scale = new Scale(1, 1, tx / 2, ty / 2);
        // The Scale joins the node's transforms at once and stays after the timeline ends; at (1,
        // 1) it changes nothing until the timeline runs.
        node.getTransforms().add(scale);
        // The timeline goes from (1, 1) to (mxx, myy), so with mxx of -1 the x scale passes
        // through 0 halfway.
        return new Timeline(new KeyFrame(time, new KeyValue(scale.xProperty(), mxx), new KeyValue(scale.yProperty(), myy)));
    }

    @Override
    public Transform genTransform() {
        // The arguments follow the Affine constructor's order (mxx, mxy, tx, myx, myy, ty), the
        // same order as this class's constructor.
        return new Affine(mxx, mxy, tx, myx, myy, ty);
    }

    @Override
    protected FlipDto clone() {
        try {
            // Object.clone copies all six doubles, which copies the record in full.
            return (FlipDto) super.clone();
        } catch (CloneNotSupportedException e) {
            // AnimationDto implements Cloneable, so this branch is not reached.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FlipDto cloneMe() {
        return this.clone();
    }
}
