/*
 * Converts between live JavaFX transforms on a node and stored transform records, and turns
 * records back into animations. genDtos maps each FlipRotateTransform to a RotateDto, each
 * MatrixTransform to a MoveDto and each plain flip Affine to a FlipDto, and drops any other
 * transform; genTransforms asks each record for its transform. genAnimation plays the records one
 * after another, each with an equal share of the time. The remaining helpers read a transform
 * list: they sum its moves, map a move back through its combined matrix, and count its flips.
 */
package com.jalderel.animation.paint.dto;

import animation.SelectableNode;

import app.media.FlipRotateTransform;
import app.media.MatrixTransform;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.SequentialTransition;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * One stored transform of an object: a move, a rotation or a flip.
 */
public abstract class AnimationDto implements Cloneable {

    /**
     * Each subclass rebuilds the live transform it stores; genTransforms calls this once per
     * record, in list order.
     */
    public abstract Transform genTransform();

    public abstract AnimationDto cloneMe();

    /**
     * The stored form of the given transforms, read as SelectableNode.captureTransforms reads them.
     */
    public static List<AnimationDto> genDtos(List<Transform> transforms) {
        List<AnimationDto> dtos = new ArrayList<>();
        for (Transform transform : transforms) {
            if (transform instanceof FlipRotateTransform) {
                FlipRotateTransform rotate = (FlipRotateTransform) transform;
                // The rotate record keeps pivot, angle, start point, offset and both flip flags;
                // the fifth argument is always false here.
                dtos.add(new RotateDto(new XYDto(rotate.getPivotX(), rotate.getPivotY()), rotate.getAngle(),
                        new XYDto(rotate.getStartX(), rotate.getStartY()), rotate.getOffset(), false,
                        rotate.isFlipX(), rotate.isFlipY()));
            } else if (transform instanceof MatrixTransform) {
                MatrixTransform matrix = (MatrixTransform) transform;
                // Both the matrix's translation and its pivot go into the MoveDto;
                // findTranslateDto later sums the pivots of such matrices.
                dtos.add(new MoveDto(matrix.getTx(), matrix.getTy(), matrix.getPivotX(), matrix.getPivotY()));
            } else if (transform instanceof Affine && isFlip((Affine) transform)) {
                // Reached only for an Affine that passes isFlip, so any other transform, such as a
                // Scale, is left out of the result.
                Affine affine = (Affine) transform;
                dtos.add(new FlipDto(affine.getMxx(), affine.getMxy(), affine.getTx(),
                        affine.getMyx(), affine.getMyy(), affine.getTy()));
            }
        }
        return dtos;
    }

    public static List<Transform> genTransforms(List<AnimationDto> dtos) {
        List<Transform> transforms = new ArrayList<>();
        // A null list gives an empty list rather than null.
        if (dtos != null) {
            for (AnimationDto dto : dtos) {
                transforms.add(dto.genTransform());
            }
        }
        return transforms;
    }

    /**
     * The DTOs' own animations in sequence, the time shared out among them.
     * @return null when there is nothing to animate
     */
    public static Animation genAnimation(Node node, List<AnimationDto> dtos, Duration time, double startX, double startY) {
        if (dtos == null || dtos.isEmpty()) {
            return null;
        }
        // Each record gets an equal slice: a 3 s time over three records gives 1 s each, played in
        // list order. The empty check above keeps this from dividing by zero.
        Duration part = time.divide(dtos.size());
        SequentialTransition sequence = new SequentialTransition();
        // Running position: each move starts where earlier moves left the node. For example, a
        // start of (10, 20) followed by a move of (5, 0) means the next move starts at (15, 20).
        // Rotations and flips do not shift it.
        double x = startX;
        double y = startY;
        for (AnimationDto dto : dtos) {
            if (dto instanceof MoveDto) {
                MoveDto move = (MoveDto) dto;
                sequence.getChildren().add(move.genAnimation(part, node, x, y));
                x += move.getTranslateX();
                y += move.getTranslateY();
            } else if (dto instanceof RotateDto) {
                sequence.getChildren().add(((RotateDto) dto).genAnimation(part, node));
            } else if (dto instanceof FlipDto) {
                // Records of any other type add no animation, yet they still count in the division
                // of time above.
                sequence.getChildren().add(((FlipDto) dto).genAnimation(part, node));
            }
        }
        return sequence;
    }

    /**
     * @return the sum of the visual moves among the transforms
     */
    public static XYDto findTranslateDto(List<Transform> transforms) {
        // Only MatrixTransform pivots are summed: moves with pivots (3, 4) and (1, -2) give (4,
        // 2), and a list with none gives (0, 0).
        double x = 0;
        double y = 0;
        for (Transform transform : transforms) {
            if (transform instanceof MatrixTransform) {
                x += ((MatrixTransform) transform).getPivotX();
                y += ((MatrixTransform) transform).getPivotY();
            }
        }
        return new XYDto(x, y);
    }

    /**
     * @return the local move that, placed after the transforms, shows as the visual move (x, y)
     */
    public static XYDto genReverse4Rotate(List<Transform> transforms, double x, double y, SelectableNode node) {
        // Appending in list order builds the node's combined matrix. inverseDeltaTransform then
        // ignores its translation and maps the visual move back through rotation, flips and scale.
        // With a single 90° rotation, for example, a visual move of (0, 10) maps to a local move
        // of (10, 0).
        Affine all = new Affine();
        for (Transform transform : transforms) {
            all.append(transform);
        }
        try {
            Point2D local = all.inverseDeltaTransform(x, y);
            return new XYDto(local.getX(), local.getY());
        } catch (NonInvertibleTransformException e) {
            return new XYDto(x, y);
        }
    }

    /**
     * @return whether there is an odd number of up-down flips, and of left-right flips
     */
    public static Pair<Boolean, Boolean> genReverse4MoveFlip(List<Transform> transforms) {
        // Each flip toggles its flag, so two up-down flips cancel each other and give false.
        boolean upDown = false;
        boolean leftRight = false;
        for (Transform transform : transforms) {
            if (transform instanceof Affine && isFlip((Affine) transform)) {
                // myy of -1 marks an up-down flip; isFlip ensures that the other case has mxx of
                // -1, which is a left-right flip.
                if (((Affine) transform).getMyy() == -1) {
                    upDown = !upDown;
                } else {
                    leftRight = !leftRight;
                }
            }
        }
        return new Pair<>(upDown, leftRight);
    }

    private static boolean isFlip(Affine affine) {
        // A plain Affine counts as a flip only when one of mxx and myy is -1 and the other is 1;
        // shear and translation are not checked. The two subclasses are excluded, so moves and
        // rotations holding such values are not taken for flips.
        return !(affine instanceof MatrixTransform) && !(affine instanceof FlipRotateTransform)
                && ((affine.getMxx() == -1 && affine.getMyy() == 1) || (affine.getMxx() == 1 && affine.getMyy() == -1));
    }
}
