/*
 * Lets the user trace a freehand outline over an image and then crop to it, erase it, copy or cut
 * it into a movable piece, delete pieces, zoom, and undo, before saving the result. Mouse handlers
 * on a canvas collect the outline into pathPoints and, on release, turn it into selectionShape on
 * the pane. The button handlers read that shape through cropToSelection or splitByPolygon, then
 * swap the ImageView's image or add and remove nodes, pushing an UndoStep for each change so undo
 * can reverse it. clearSelection resets the outline state after most actions. Confirming snapshots
 * the pane, strips light pixels, writes a PNG under the application root directory, starts an
 * upload, and sets the result to the file name and image size.
 */
package animation;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.paint.dto.PathDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.jalderel.animation.slide.SlidePane;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.Alert;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.Toast;

import app.media.I18n;
import app.media.MediaUtil;
import app.slide.NoopSlideEditor;
import app.slide.ScalableNode;
import api.rest.ErrorCode;
import app.model.PathType;
import cloud.CloudFileClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.util.Pair;

/**
 * 图片编辑对话框
 */
public final class ImageEditDialog extends Dialog<Pair<String,XYDto>> {

    /**
     * Read only inside the upload callback, to look up the failure toasts for a null response and
     * a not-logged-in response.
     */
    private ResourceBundle messages = I18n.getBundle();
    /**
     * The last drag point, copied into startX/startY after each segment is drawn.
     */
    private double lastX;
    private double lastY;
    /**
     * The previous point of the stroke; each drag draws a segment from here to the new point and
     * then moves this point forward.
     */
    private double startX;
    private double startY;
    /**
     * The traced outline in canvas coordinates, every point tagged PATH_MOVE; handed to
     * FreeDrawObject on release, and emptied by clearSelection and by delete.
     */
    private List<PathDto> pathPoints = new ArrayList<>();
    /**
     * Millisecond time of the last zoom-in; the hint toast shows only when more than 10000 ms have
     * passed, so the first zoom (measured from 0) shows it.
     */
    private long lastZoomClickTime = 0;
    /**
     * Scene coordinates of the last click on the pane; a zero in either value means no click yet,
     * and zoom-in refuses to run.
     */
    private double zoomCenterX;
    private double zoomCenterY;
    /**
     * Scene bounds of the pane taken at the first zoom and kept afterwards, so the clip keeps the
     * unzoomed size however often zoom runs.
     */
    private Bounds clipBounds = null;
    /**
     * The committed outline, set on mouse release; null means there is no selection, and the crop
     * and split helpers then return null.
     */
    private FreeDrawObject selectionShape;
    /**
     * True while a copied piece waits for the user to finish it; the listener below disables every
     * other button for that time.
     */
    private BooleanProperty copyMode = new SimpleBooleanProperty(false);
    /**
     * Same as copyMode, but for a cut piece.
     */
    private BooleanProperty cutMode = new SimpleBooleanProperty(false);
    /**
     * Each entry may carry the image before the change, the nodes it removed, and the node it
     * added; undo reverses whichever of these are set.
     */
    private final Stack<UndoStep> undoStack = new ImageUndoStack();

    /**
     * 图片编辑
     * @param currImage 当前图片
     */
    public ImageEditDialog(Image currImage) {
        pathPoints.clear();
        Label message = new Label("在图上勾画出需要修改的部位");
        message.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
        setTitle(message);
        // The ImageView sits at the pane's origin and the pane and canvas both sit at the outer
        // AnchorPane's origin, so outline points line up with image pixel coordinates in the crop
        // and split helpers.
        ImageView imageView = new ImageView(currImage);
        AnchorPane pane = new AnchorPane(imageView);
        pane.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, BorderWidths.DEFAULT)));
        // Records where the pane was clicked, in scene coordinates, as the center for the next
        // zoom-in.
        pane.setOnMouseClicked(mouseEvent -> {
            zoomCenterX = mouseEvent.getSceneX();
            zoomCenterY = mouseEvent.getSceneY();
        });

        // 用来收集选择的图形边框
        Canvas customizeCanvas = new Canvas();
        GraphicsContext gcF = customizeCanvas.getGraphicsContext2D();
        // A press starts a stroke at the press point and stores it as the outline's first point.
        customizeCanvas.setOnMousePressed(mouseEvent -> {
            startX = mouseEvent.getX();
            startY = mouseEvent.getY();
            pathPoints.add(new PathDto(mouseEvent.getX(), mouseEvent.getY(), PathType.PATH_MOVE));
        });
        // Each drag event draws one yellow segment from the previous point to the current one, as
        // live feedback, and appends the current point.
        customizeCanvas.setOnMouseDragged(mouseEvent -> {
            lastX = mouseEvent.getX();
            lastY = mouseEvent.getY();
            gcF.setLineWidth(2);
            gcF.setStroke(Color.YELLOW);
            gcF.strokeLine(startX, startY, lastX, lastY);
            startX = lastX;
            startY = lastY;
            pathPoints.add(new PathDto(lastX, lastY, PathType.PATH_MOVE));
        });
        // The release turns the collected points into a shape on the pane and wipes the yellow
        // strokes. The pane is then raised over the canvas, which blocks further drawing until
        // clearSelection raises the canvas again.
        customizeCanvas.setOnMouseReleased(mouseEvent -> {
            selectionShape = new FreeDrawObject(new NoopSlideEditor(), pathPoints, false, false);
            pane.getChildren().add(selectionShape);
            gcF.clearRect(0, 0, customizeCanvas.getWidth(), customizeCanvas.getHeight());
            pane.toFront();
            // 选中
            selectionShape.setSelected(true);
        });
        // The pane is added after the canvas, so it starts on top; the shown handler below
        // reverses that.
        setContent(new VBox(new AnchorPane(customizeCanvas, pane)));
        // The image size is known only once the dialog is shown, so the canvas is sized to the
        // image here and raised so the first stroke reaches it.
        setOnShown(windowEvent -> {
            Bounds bound = imageView.getBoundsInLocal();
            customizeCanvas.setHeight(bound.getHeight());
            customizeCanvas.setWidth(bound.getWidth());
            customizeCanvas.toFront();
        });
        Button clipButton = new Button("截图");
        // Crop keeps only the pixels inside the outline: the current image is pushed for undo and
        // then replaced by the inside part. A missing or zero-area outline gives null, and the
        // user gets a hint.
        clipButton.setOnAction(actionEvent -> {
            BoundsImagePair rs = cropToSelection(imageView.getImage());
            if (rs == null) {
                clearSelection(pane, customizeCanvas);
                new Toast("请在图上画出需要保留的部分").show();
                return;
            }
            undoStack.push(new UndoStep(imageView.getImage(), null, null));
            imageView.setImage(rs.inside);
            clearSelection(pane, customizeCanvas);
        });

        Button deleteButton = new Button("删除");
        // Delete works in two stages: it first removes pieces on the pane; only if none were
        // removed does it erase the outlined area from the image itself.
        deleteButton.setOnAction(actionEvent -> {
            // 收集选中的图形
            List<Node> toRemove = new ArrayList<>();
            // A polygon built from the outline, used to find pieces that overlap it; it stays null
            // when there is no outline or it has no points.
            Polygon polygon = null;
            if (selectionShape != null) {
                List<XYDto> dots;
                if ((dots = selectionShape.getDots()).size() > 0) {
                    polygon = new Polygon();
                    for (XYDto dot : dots) {
                        polygon.getPoints().add(dot.getX());
                        polygon.getPoints().add(dot.getY());
                    }
                }
            }
            for (Node node : pane.getChildren()) {
                // The outline itself is skipped so delete never removes it as a piece.
                if (node == selectionShape) {
                    continue;
                }
                if (!(node instanceof SelectableNode)) {
                    continue;
                }
                SelectableNode selectable = (SelectableNode) node;
                // A piece is removed if it is selected, or if its content bounds overlap the
                // outline polygon.
                if (selectable.isSelected()) {
                    toRemove.add(node);
                } else if (polygon != null) {
                    // 判断框中是不是有图片
                    Bounds boundsInParent = selectable.getContentNode().getBoundsInParent();
                    Shape overlap = Shape.intersect(polygon, new Rectangle(boundsInParent.getMinX(),
                            boundsInParent.getMinY(), boundsInParent.getWidth(), boundsInParent.getHeight()));
                    // The overlap counts only when the intersection has both positive width and
                    // positive height.
                    if (overlap.getLayoutBounds().getHeight() > 0 && overlap.getLayoutBounds().getWidth() > 0) {
                        toRemove.add(node);
                    }
                }
            }
            pane.getChildren().removeAll(toRemove);
            pathPoints.clear();
            // When pieces were removed, one undo step records them and the image is left
            // unchanged.
            boolean removeNode = toRemove.size() > 0;
            if (removeNode) {
                undoStack.push(new UndoStep(null, toRemove, null));
                clearSelection(pane, customizeCanvas);
                return;
            }
            // With no piece removed, the image is replaced by its outside part, so the outlined
            // pixels become transparent, and the old image is kept for undo.
            BoundsImagePair rs = splitByPolygon(imageView.getImage());
            if (rs == null) {
                clearSelection(pane, customizeCanvas);
                new Toast("请在图上画出需要删除的部分").show();
                return;
            }
            undoStack.push(new UndoStep(imageView.getImage(), null, null));
            imageView.setImage(rs.outside);
            clearSelection(pane, customizeCanvas);
        });
        Button okButton = new Button("确定");
        okButton.setOnAction(actionEvent -> {
            // The selection is cleared and the border removed first, so neither the outline nor
            // the black frame appears in the snapshot.
            clearSelection(pane, customizeCanvas);
            pane.setBorder(null);
            WritableImage snapshot = pane.snapshot(null, null);
            Image noBackground = MediaUtil.stripLightPixels(snapshot);
            // The file name is the current time in milliseconds, and that name is what the dialog
            // result returns.
            File imageFile = new File(AnimationApplication.getRootDir(), System.currentTimeMillis() + ".png");
            try {
                MediaUtil.saveImage(noBackground, imageFile);
                // 上传图片
                CloudFileClient.getInstance().upload(imageFile.getName(),
                        SlidePane.readAllBytes(new FileInputStream(imageFile)),
                        (response) -> {
                            if (response == null) {
                                new Toast(messages.getString("response.fail.null")).show();
                                return;
                            }
                            if (response.getCode() == ErrorCode.FAIL) {
                                new Toast(response.getMessage()).show();
                                return;
                            }
                            if (response.getCode() == ErrorCode.NOTLOGIN) {
                                MobileApplication.getInstance().switchView(MobileApplication.HOME_VIEW);
                                new Toast(messages.getString("response.fail.notlogin")).show();
                                return;
                            }
                            new Toast(response.getData()).show();
                        });
                // The result is set right after upload is called, without waiting for the
                // callback; its size is the stripped image's width and height.
                setResult(new Pair<>(imageFile.getName(), new XYDto(noBackground.getWidth(), noBackground.getHeight())));
            } catch (Exception e) {
                // Any failure while saving or reading the file makes the result null, and the
                // dialog still closes below.
                e.printStackTrace();
                setResult(null);
            }
            hide();
        });
        Button cancelButton = new Button("取消");
        cancelButton.setOnAction(actionEvent -> {
            // Cancelling closes with a null result, so the caller can tell it apart from a saved
            // image.
            setResult(null);
            hide();
        });
        Button zoomInButton = new Button("放大");
        zoomInButton.setOnAction(actionEvent -> {
            // The check rejects a zero in either coordinate, so a click exactly on scene x=0 or
            // y=0 also counts as no click.
            if (zoomCenterX == 0 || zoomCenterY == 0) {
                new Alert(javafx.scene.control.Alert.AlertType.ERROR, "请在画布上点击以确定一个位置，\n然后以该位置为中心放大画布。").showAndWait();
                return;
            }
            if ((System.currentTimeMillis() - lastZoomClickTime) > 10000) {
                new Toast("以画布上最后一次点击的位置为中心，放大画布。").show();
            }
            lastZoomClickTime = System.currentTimeMillis();
            // Each press zooms in one more 5% step around the last click.
            zoomAt(pane, zoomCenterX, zoomCenterY);
        });
        Button zoomOutButton = new Button("缩小");
        // Zoom-out removes the pan and scale in one step, not by 5%, and returns scalable children
        // to scale 1; clipBounds and the parent's clip stay as they are.
        zoomOutButton.setOnAction(actionEvent -> {
            pane.setTranslateX(0);
            pane.setTranslateY(0);
            pane.setScaleX(1);
            pane.setScaleY(1);
            // 改变所有的子组件的大小
            for (Node node : pane.getChildren()) {
                if (node instanceof ScalableNode) {
                    ((ScalableNode)node).setScale(1);
                }
            }
        });
        Button copyButton = new Button("复制");
        copyButton.setOnAction(actionEvent -> {
            // A second press while copying ends copy mode and clears the selection; the copied
            // piece stays on the pane.
            if (copyMode.get()) {
                copyMode.set(false);
                clearSelection(pane, customizeCanvas);
                return;
            }
            // Copy leaves the base image unchanged: the inside pixels become a new ImageNode
            // placed at the outline's bounding box.
            BoundsImagePair rs = cropToSelection(imageView.getImage());
            if (rs == null) {
                clearSelection(pane, customizeCanvas);
                new Toast("请在图上画出需要复制的部分").show();
                return;
            }
            ImageNode imageNode = new ImageNode(new NoopSlideEditor(), new SimpleDoubleProperty(rs.minX), new SimpleDoubleProperty(rs.minY),
                    new SimpleDoubleProperty(rs.maxX), new SimpleDoubleProperty(rs.maxY), rs.inside);
            pane.getChildren().add(imageNode);
            // 清掉蚂蚁线框
            gcF.clearRect(0, 0, customizeCanvas.getWidth(), customizeCanvas.getHeight());
            pane.toFront();
            // 选中
            imageNode.setSelected(true);
            if (selectionShape != null) {
                pane.getChildren().remove(selectionShape);
                selectionShape = null;
            }
            copyMode.setValue(true);
            // Only the added node is recorded, because the image did not change, so undo just
            // removes the copy.
            undoStack.push(new UndoStep(null, null, imageNode));
        });
        Button cutButton = new Button("剪切");
        cutButton.setOnAction(actionEvent -> {
            // A second press while cutting ends cut mode and clears the selection; the cut piece
            // stays on the pane.
            if (cutMode.get()) {
                cutMode.set(false);
                clearSelection(pane, customizeCanvas);
                return;
            }
            // Cut uses the split: the inside pixels become a movable ImageNode and the image is
            // replaced by the outside part with a transparent hole.
            BoundsImagePair rs = splitByPolygon(imageView.getImage());
            if (rs == null) {
                clearSelection(pane, customizeCanvas);
                new Toast("请在图上画出需要剪切的部分").show();
                return;
            }
            ImageNode imageNode = new ImageNode(new NoopSlideEditor(), new SimpleDoubleProperty(rs.minX), new SimpleDoubleProperty(rs.minY),
                    new SimpleDoubleProperty(rs.maxX), new SimpleDoubleProperty(rs.maxY), rs.inside);
            pane.getChildren().add(imageNode);
            // Both the old image and the new node are recorded, so one undo restores the hole and
            // removes the piece.
            undoStack.push(new UndoStep(imageView.getImage(), null, imageNode));
            imageView.setImage(rs.outside);
            // 清掉蚂蚁线框
            gcF.clearRect(0, 0, customizeCanvas.getWidth(), customizeCanvas.getHeight());
            pane.toFront();
            // 选中
            imageNode.setSelected(true);
            if (selectionShape != null) {
                pane.getChildren().remove(selectionShape);
                selectionShape = null;
            }
            cutMode.setValue(true);
        });
        Button selectButton = new Button("重选");
        // Reselect drops the current outline and raises the canvas so a new outline can be drawn.
        selectButton.setOnAction(actionEvent -> {
            clearSelection(pane, customizeCanvas);
        });
        Button undoButton = new Button("撤销");
        // Undo pops one step and reverses each part that is set: it restores the image, re-adds
        // removed nodes, and removes the added node. An empty stack only clears the selection.
        undoButton.setOnAction(actionEvent -> {
            if (undoStack.size() > 0) {
                UndoStep stp = undoStack.pop();
                if (stp.previousImage != null) {
                    imageView.setImage(stp.previousImage);
                }
                if (stp.removedNodes != null && stp.removedNodes.size() > 0) {
                    pane.getChildren().addAll(stp.removedNodes);
                }
                if (stp.addedNode != null) {
                    pane.getChildren().remove(stp.addedNode);
                }
            }
            clearSelection(pane, customizeCanvas);
        });

        // 监听复制按钮状态
        copyMode.addListener((observableValue, oldValue, newValue) -> {
            // Acts only on actual changes of state; entering copy mode leaves only the copy button
            // (now labelled as finish) enabled, so the piece must be finished before any other
            // edit.
            if (!oldValue && newValue) {
                copyButton.setText("完成");
                clipButton.setDisable(true);
                deleteButton.setDisable(true);
                copyButton.setDisable(false);
                cutButton.setDisable(true);
                okButton.setDisable(true);
                cancelButton.setDisable(true);
                selectButton.setDisable(true);
                undoButton.setDisable(true);
            } else if (oldValue && !newValue) {
                copyButton.setText("复制");
                clipButton.setDisable(false);
                deleteButton.setDisable(false);
                copyButton.setDisable(false);
                cutButton.setDisable(false);
                okButton.setDisable(false);
                cancelButton.setDisable(false);
                selectButton.setDisable(false);
                undoButton.setDisable(false);
            }
        });
        // 监听剪切按钮状态
        cutMode.addListener((observableValue, oldValue, newValue) -> {
            // Mirrors the copy listener: during cut mode only the cut button stays enabled.
            if (!oldValue && newValue) {
                cutButton.setText("完成");
                clipButton.setDisable(true);
                deleteButton.setDisable(true);
                copyButton.setDisable(true);
                cutButton.setDisable(false);
                okButton.setDisable(true);
                cancelButton.setDisable(true);
                selectButton.setDisable(true);
                undoButton.setDisable(true);
            } else if (oldValue && !newValue) {
                cutButton.setText("剪切");
                clipButton.setDisable(false);
                deleteButton.setDisable(false);
                copyButton.setDisable(false);
                cutButton.setDisable(false);
                okButton.setDisable(false);
                cancelButton.setDisable(false);
                selectButton.setDisable(false);
                undoButton.setDisable(false);
            }
        });

        // The order of this list is the order in which the buttons appear.
        getButtons().addAll(undoButton, selectButton, zoomInButton, zoomOutButton, clipButton,
                deleteButton, copyButton, cutButton, okButton, cancelButton);
    }

    /**
     * 放大窗口
     * @param pane 要放大的面板
     * @param centerX 放大中心位置X
     * @param centerY 放大中心位置Y
     */
    private void zoomAt(AnchorPane pane, double centerX, double centerY) {
        // Each call multiplies the scale by 1.05, so f is 0.05 at every step. The pane is shifted
        // by f times the click's offset from the pane's scene center, so the clicked point stays
        // roughly in place. Example: bounds minX 100, width 400, center 300; a click at 340 gives
        // dx 40, and translateX drops by 2.
        double oldScale = pane.getScaleX();
        double scale = pane.getScaleX() * 1.05;
        double f = (scale / oldScale) - 1;
        Bounds bounds = pane.localToScene(pane.getBoundsInLocal());
        // Bounds are captured only once, before any zoom changes them, so the clip below keeps the
        // first size.
        if (clipBounds == null) {
            clipBounds = new BoundingBox(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight());
        }
        double dx = (centerX - (bounds.getWidth()/2 + bounds.getMinX()));
        double dy = (centerY - (bounds.getHeight()/2 + bounds.getMinY()));
        pane.setTranslateX(pane.getTranslateX() - f * dx);
        pane.setTranslateY(pane.getTranslateY() - f * dy);
        pane.setScaleX(pane.getScaleX() * 1.05);
        pane.setScaleY(pane.getScaleY() * 1.05);
        // 改变所有的子组件的大小
        for (Node node : pane.getChildren()) {
            // Scalable children get the inverse scale, e.g. 1/1.05 ≈ 0.952 after one step, which
            // offsets the pane's growth for those nodes.
            if (node instanceof ScalableNode) {
                ((ScalableNode)node).setScale(1/scale);
            }
        }
        if (clipBounds != null) {
            // Clipping the parent to the first-captured size at its origin keeps the enlarged pane
            // from drawing outside its original area.
            pane.getParent().setClip(new Rectangle(0, 0, clipBounds.getWidth(), clipBounds.getHeight()));
        }
    }

    /**
     * 取消所有选择
     * @param pane 工作区
     * @param customizeCanvas 蚂蚁线
     */
    private void clearSelection(AnchorPane pane, Canvas customizeCanvas) {
        // Outline shapes are gathered first and removed after the loop, because the child list
        // cannot be changed while it is being iterated.
        List<Node> nodeList = new ArrayList<>();
        for (Node node : pane.getChildren()) {
            if (node instanceof FreeDrawObject) {
                nodeList.add(node);
            }
            if (node instanceof SelectableNode) {
                ((SelectableNode)node).setSelected(false);
            }
        }
        pane.getChildren().removeAll(nodeList);
        pathPoints.clear();
        // Raising the canvas lets the next press start a new outline; the mouse release puts the
        // pane back on top.
        customizeCanvas.toFront();
        if (selectionShape != null) {
            pane.getChildren().remove(selectionShape);
            selectionShape = null;
        }
    }

    /**
     *  选出所有在画出的多边形内的点组成的图片。
     *  (1) 找出多边形的边界
     *  (2) 过滤所有点，留下在多边形内的点。
     *  @param currImage 要裁切的图片
     */
    private BoundsImagePair cropToSelection(Image currImage) {
        // The bounding box is taken from the outline's points, with each coordinate cut to an int;
        // negative minimums are raised to 0. Example: x from 10.7 to 50.2 gives minX 10 and maxX
        // 50, so the result is 40 pixels wide. A box with no width or height returns null.
        List<XYDto> dots;
        if (selectionShape != null) {
            if ((dots = selectionShape.getDots()).size() <= 0) {
                return null;
            }
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = 0;
            int maxY = 0;
            Polygon polygon = new Polygon();
            for (XYDto p : dots) {
                polygon.getPoints().add(p.getX());
                polygon.getPoints().add(p.getY());
                if (p.getX() < minX) {
                    minX = (int) p.getX();
                }
                if (p.getX() > maxX) {
                    maxX = (int) p.getX();
                }
                if (p.getY() < minY) {
                    minY = (int) p.getY();
                }
                if (p.getY() > maxY) {
                    maxY = (int) p.getY();
                }
            }
            if (minX < 0) {
                minX = 0;
            }
            if (minY < 0) {
                minY = 0;
            }
            if (maxX > minX && maxY > minY) {
                PixelReader pixelReader = currImage.getPixelReader();
                WritableImage image = new WritableImage(maxX - minX, maxY - minY);
                PixelWriter pixelWriter = image.getPixelWriter();
                // maxX and maxY are exclusive, so the last column and row of the box are not
                // copied.
                for (int y = minY; y < maxY; y++) {
                    for (int x = minX; x < maxX; x++) {
                        // Inside is tested per pixel by intersecting the polygon with a tiny
                        // circle at the pixel; a non-empty intersection means inside. A 40x40 box
                        // costs 1600 intersections.
                        Circle p = new Circle(x, y, 0.001);
                        Shape inter = Shape.intersect(polygon, p);
                        if (inter.getLayoutBounds().getHeight() > 0
                                && inter.getLayoutBounds().getWidth() > 0) {
                            // The box can reach past the image's right or bottom edge; such pixels
                            // are skipped and left unwritten in the result.
                            if (x < currImage.getWidth() && y < currImage.getHeight()) {
                                Color color = pixelReader.getColor(x, y);
                                pixelWriter.setColor(x - minX, y - minY, color);
                            }
                        }
                    }
                }
                // Only the inside image is produced; the outside slot is null, and callers read
                // only inside.
                return new BoundsImagePair(minX, minY, maxX, maxY, image, null);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     *  根据多边形切分图片，多边形内的区域组成新的图片，多边形外的是去除后的原图。
     *  (1) 找出多边形的边界
     *  (2) 过滤所有点，留下在多边形内的点。
     *  @param currImage 要裁切的图片
     *  @return 返回裁切结果
     */
    private BoundsImagePair splitByPolygon(Image currImage) {
        // Uses the same bounding box and the same per-pixel test as cropToSelection, but scans the
        // whole image, so an 800x600 image costs 480000 intersections.
        List<XYDto> dots;
        if (selectionShape != null) {
            if ((dots = selectionShape.getDots()).size() <= 0) {
                return null;
            }
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = 0;
            int maxY = 0;
            Polygon polygon = new Polygon();
            for (XYDto p : dots) {
                polygon.getPoints().add(p.getX());
                polygon.getPoints().add(p.getY());
                if (p.getX() < minX) {
                    minX = (int) p.getX();
                }
                if (p.getX() > maxX) {
                    maxX = (int) p.getX();
                }
                if (p.getY() < minY) {
                    minY = (int) p.getY();
                }
                if (p.getY() > maxY) {
                    maxY = (int) p.getY();
                }
            }
            if (minX < 0) {
                minX = 0;
            }
            if (minY < 0) {
                minY = 0;
            }
            if (maxX > minX && maxY > minY) {
                PixelReader pixelReader = currImage.getPixelReader();
                int w = (int) currImage.getWidth();
                int h = (int) currImage.getHeight();
                // 多边形外的
                WritableImage outSide = new WritableImage(w, h);
                PixelWriter outSidePixelWriter = outSide.getPixelWriter();
                // 多边形内的
                WritableImage inSide = new WritableImage(maxX - minX, maxY - minY);
                PixelWriter inSidePixelWriter = inSide.getPixelWriter();
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        Circle p = new Circle(x, y, 0.001);
                        Shape inter = Shape.intersect(polygon, p);
                        // Outside pixels are copied to the same position in outSide; inside pixels
                        // go to inSide only when they fall within the exclusive bounding box.
                        if (inter.getLayoutBounds().getHeight() <= 0
                                || inter.getLayoutBounds().getWidth() <= 0) {
                            Color color = pixelReader.getColor(x, y);
                            outSidePixelWriter.setColor(x, y, color);
                        } else {
                            if (x >= minX && x < maxX && y >= minY && y < maxY) {
                                Color color = pixelReader.getColor(x, y);
                                inSidePixelWriter.setColor(x - minX, y - minY, color);
                            }
                        }
                    }
                }
                return new BoundsImagePair(minX, minY, maxX, maxY, inSide, outSide);
            } else {
                return null;
            }
        }
        return null;
    }
}
