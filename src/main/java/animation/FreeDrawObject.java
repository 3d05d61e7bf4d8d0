/*
 * Builds an editable drawing from a list of points: the constructor keeps a thinned set of them,
 * gives each kept point a pair of x/y properties, and binds one path element and one draggable
 * anchor to each pair. The path's elements and the anchor list therefore stay index-aligned. The
 * dialog in editAnchor keeps that alignment when it inserts or removes interior points, and it
 * reports each change to an optional listener. The object's center is bound to the midpoint of the
 * anchors' bounding box. toDto and getDots read the anchor centers back, and buildTransitions
 * animates those centers toward a target snapshot.
 */
package animation;

import alignment.AnchorHandle;
import alignment.AnchorType;
import alignment.PlainAnchor;
import app.slide.PathChangeListener;
import app.slide.SlideEditorApi;
import app.model.PathType;
import com.jalderel.animation.paint.dto.AnimationDto;
import com.jalderel.animation.paint.dto.DraggableFreeDrawDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.PathDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.animation.Animation;
import javafx.animation.KeyValue;
import javafx.animation.Transition;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.util.Duration;
import javafx.util.Pair;

public final class FreeDrawObject extends SelectableNode {

	/**
	 * Element i of this path is bound to the same x/y properties as anchor i, so dragging an
	 * anchor reshapes the path directly.
	 */
	private final Path path;
	private final AnchorHandle startAnchor;
	private final AnchorHandle endAnchor;
	/**
	 * Index i here matches path element i. Entry 0 is bound to the MoveTo, and the first and last
	 * entries become startAnchor and endAnchor.
	 */
	private final List<AnchorHandle> anchors = new ArrayList<>();
	
	/**
	 * May be null, and every use checks for it. The indexes it receives are one lower than the
	 * anchor index, which counts positions after the opening MoveTo.
	 */
	private PathChangeListener pathListener;
	
	/**
	 * When set, the first anchor is fixed in place and the two insert buttons get different
	 * labels.
	 */
	private final boolean fixFirst;
	
	@Override
	public final void editAnchor(AnchorHandle anchor) {
		
        Dialog<Boolean> dialog = new Dialog<>();
        Label message = new Label(resources.getString("draggable.freedraw.anchor.action"));
        message.setStyle("-fx-font-family: 'Microsoft YaHei'; -fx-font-size: 12pt");
        dialog.setTitle(message);
        
        Button removeButton = new Button("删除");
        removeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int idx = 0;
                // indexOf returns -1 for an unknown handle, so the test allows only interior
                // anchors. With 5 anchors, only indexes 1 to 3 qualify, and the start and end
                // handles can never be removed.
                if ((idx = anchors.indexOf(anchor)) > 0 && idx != anchors.size() - 1) {
                	FreeDrawObject.this.getChildren().remove(anchor);
                	anchors.remove(idx);
                	// Removing the same index from the path keeps anchor i and element i paired.
                	// The listener then gets idx - 1.
                	path.getElements().remove(idx);
                	if (pathListener != null) {
                		pathListener.onAnchorRemoved(idx - 1);
                	}
                }
                dialog.hide();
            }
        });

        Button beforeAddButton = new Button(fixFirst ? "在前+位移" : "在前+一点");
        beforeAddButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int idx = 0;
                if ((idx = anchors.indexOf(anchor)) > 0 && idx != anchors.size() - 1) {
                	LineTo lineTo = new LineTo();
                	// The new point sits 10 px right of and below the chosen anchor; an anchor at
                	// (100, 50) yields (110, 60).
                	SimpleDoubleProperty xProperty = new SimpleDoubleProperty(anchor.getCenterX() + 10);
                	SimpleDoubleProperty yProperty = new SimpleDoubleProperty(anchor.getCenterY() + 10);
                	lineTo.xProperty().bind(xProperty);
                	lineTo.yProperty().bind(yProperty);
                	
                	AnchorHandle newAnchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
                	newAnchor.visibleProperty().bind(selectedProperty);
                	// Inserting at idx puts the new point before the chosen anchor, which shifts
                	// to idx + 1. The path element goes in at the same index so the pairing holds.
                	anchors.add(idx, newAnchor);
                	path.getElements().add(idx, lineTo);
                	FreeDrawObject.this.getChildren().addAll(newAnchor);
                	if (pathListener != null) {
                		// The flag true marks an insert before the chosen point, reported at the
                		// listener's index idx - 1.
                		pathListener.onAnchorInserted(idx - 1, true);
                	}
                }
                dialog.hide();
            }
        });
        
        Button afterAddButton = new Button(fixFirst ? "在后+位移" : "在后+一点");
        afterAddButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                int idx = 0;
                if ((idx = anchors.indexOf(anchor)) > 0 && idx != anchors.size() - 1) {
                	LineTo lineTo = new LineTo();
                	SimpleDoubleProperty xProperty = new SimpleDoubleProperty(anchor.getCenterX() + 10);
                	SimpleDoubleProperty yProperty = new SimpleDoubleProperty(anchor.getCenterY() + 10);
                	lineTo.xProperty().bind(xProperty);
                	lineTo.yProperty().bind(yProperty);
                	
                	AnchorHandle newAnchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
                	newAnchor.visibleProperty().bind(selectedProperty);
                	// Inserting at idx + 1 places the point right after the chosen anchor; an
                	// anchor at index 2 gets its new neighbour at 3.
                	anchors.add(idx + 1, newAnchor);
                	path.getElements().add(idx + 1, lineTo);
                	FreeDrawObject.this.getChildren().addAll(newAnchor);
                	if (pathListener != null) {
                		// The flag false marks an insert after; the new point's listener index is
                		// (idx + 1) - 1 = idx.
                		pathListener.onAnchorInserted(idx, false);
                	}
                }
                dialog.hide();
            }
        });
        
        Button cancelBtn = new Button(resources.getString("dialog.export.cancelbutton"));
        cancelBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
                dialog.hide();
            }
        });
        
        // The buttons appear in this order: insert before, insert after, remove, cancel.
        dialog.getButtons().addAll(beforeAddButton, afterAddButton, removeButton, cancelBtn);
        dialog.showAndWait();
        eventHandler.fireChange(getId(), PathType.SIZE);
	}
	
	/**
	 * Needs at least two points; with fewer it shows a toast and throws IllegalArgumentException
	 * before any field but the handler and fixFirst is set.
	 */
	public FreeDrawObject(SlideEditorApi handler, List<PathDto> points, boolean allPaint, boolean fixFirst) {
		this.eventHandler = handler;
		this.fixFirst = fixFirst;
		if (points.size() < 2) {
			new Toast(resources.getString("draggable.freedraw.exception.lackpath")).show();
			throw new IllegalArgumentException(resources.getString("draggable.freedraw.exception.lackpath"));
		}
		
		// unless every point is painted, only every tenth point becomes an anchor
		List<Pair<Pair<DoubleProperty, DoubleProperty>, PathType>> pointsProperties = new ArrayList<>();
		for (int i = 0; i < points.size(); i++) {
			// The last point is always kept so the drawing ends where the input does. Without
			// allPaint, 25 points keep indexes 0, 10, 20 and 24, which gives 4 anchors.
			if (allPaint || (i % 10 == 0) || i == points.size() - 1) {
				PathDto point = points.get(i);
				SimpleDoubleProperty xProperty = new SimpleDoubleProperty(point.getX());
				SimpleDoubleProperty yProperty = new SimpleDoubleProperty(point.getY());
				pointsProperties.add(new Pair<Pair<DoubleProperty,DoubleProperty>,PathType>(new Pair<>(xProperty, yProperty), point.getType()));
			}
		}
		
		// These arrays hold every kept coordinate property so the center bindings below can
		// observe all of them.
		DoubleProperty[] xProperties = new DoubleProperty[pointsProperties.size()];
		DoubleProperty[] yProperties = new DoubleProperty[pointsProperties.size()];
		path = new Path();
		// Sets a dash pattern with a single length of 10, so the stroke is drawn dashed.
		path.getStrokeDashArray().add(10d);
		List<PathElement> pathList = new ArrayList<>();
		for(int i = 0; i < pointsProperties.size(); i++) {
			DoubleProperty xProperty = pointsProperties.get(i).getKey().getKey();
			DoubleProperty yProperty = pointsProperties.get(i).getKey().getValue();
			PathType value = pointsProperties.get(i).getValue();
			xProperties[i] = xProperty;
			yProperties[i] = yProperty;
			// The first kept point always becomes a MoveTo, whatever its type, because a path has
			// to start with a move.
			if (i == 0) {
				MoveTo moveTo = new MoveTo();
				moveTo.xProperty().bind(xProperty);
				moveTo.yProperty().bind(yProperty);
				AnchorHandle anchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
				anchor.visibleProperty().bind(selectedProperty);
				if (fixFirst) { 
					anchor.fixInPlace();
				}
				anchors.add(anchor);
				pathList.add(moveTo);
			} else {
				AnchorHandle anchor;
				switch (value) {
				// A ROTATE point is reached by an arc of radius 20 with the large-arc and sweep
				// flags set, which draws a loop into the point.
				case ROTATE:
					ArcTo arcTo = new ArcTo();
					arcTo.xProperty().bind(xProperty);
					arcTo.yProperty().bind(yProperty);
					arcTo.setSweepFlag(true);
					arcTo.setLargeArcFlag(true);
					arcTo.setRadiusX(20);
					arcTo.setRadiusY(20);
					arcTo.setXAxisRotation(0);
					pathList.add(arcTo);
					anchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
					anchor.visibleProperty().bind(selectedProperty);
					anchors.add(anchor);
					break;
				case FLIP:
					// The FLIP control points are bindings rather than fixed values, so they
					// follow the anchor when it is dragged. An anchor at (200, 100) gets controls
					// at (200, 50) and (190, 150).
					SimpleDoubleProperty xp = new SimpleDoubleProperty();
					SimpleDoubleProperty yp = new SimpleDoubleProperty();
					xp.bind(xProperty);
					yp.bind(yProperty.subtract(50));
					SimpleDoubleProperty xp2 = new SimpleDoubleProperty();
					SimpleDoubleProperty yp2 = new SimpleDoubleProperty();
					xp2.bind(xProperty.subtract(10));
					yp2.bind(yProperty.add(50));
					CubicCurveTo curve = new CubicCurveTo();
					curve.xProperty().bind(xProperty);
					curve.yProperty().bind(yProperty);
					curve.controlX1Property().bind(xp);
					curve.controlY1Property().bind(yp);
					curve.controlX2Property().bind(xp2);
					curve.controlY2Property().bind(yp2);
					pathList.add(curve);
					
					anchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
					anchor.visibleProperty().bind(selectedProperty);
					anchors.add(anchor);
					break;
				default:
					LineTo lineTo = new LineTo();
					lineTo.xProperty().bind(xProperty);
					lineTo.yProperty().bind(yProperty);
					anchor = new AnchorHandle(AnchorType.PATH, FreeDrawObject.this, Color.PALEGREEN, xProperty, yProperty);
					anchor.visibleProperty().bind(selectedProperty);
					anchors.add(anchor);
					pathList.add(lineTo);
					break;
				}
			}
		}
		path.getElements().addAll(pathList);
		
		startAnchor = anchors.get(0);
		// The start handle is a half-transparent green and the end handle a half-transparent red,
		// so the path's direction can be seen.
		startAnchor.setFill(Color.GREEN.deriveColor(1, 1, 1, 0.5));
        endAnchor = anchors.get(anchors.size() -1);
        endAnchor.setFill(Color.RED.deriveColor(1, 1, 1, 0.5));
        
        // Computes the x midpoint from the smallest and largest anchor x, and is recomputed when
        // any bound x property changes. For xs 10, 30 and 70 the result is 10 + (70 - 10) / 2 =
        // 40.
        final DoubleBinding bindingCenterX = new DoubleBinding() {  
            //important: Bind the property before making computations  
            {  
                super.bind(xProperties);  
            }  
  
            @Override  
            protected double computeValue() {  
                double minX = Double.MAX_VALUE;
                double maxX = 0;
                for (DoubleProperty x : xProperties) {
                	if (x.get() > maxX) {
                		maxX = x.get();
                	}
                	if (x.get() < minX) {
                		minX = x.get();
                	}
                }
                return minX + (maxX-minX)/2;  
            }  
        };  
        
        final DoubleBinding bindingCenterY = new DoubleBinding() {  
            //important: Bind the property before making computations  
            {  
                super.bind(yProperties);  
            }  
  
            @Override  
            protected double computeValue() {  
            	double minY = Double.MAX_VALUE;
                double maxY = 0;
                for (DoubleProperty y : yProperties) {
                	if (y.get() > maxY) {
                		maxY = y.get();
                	}
                	if (y.get() < minY) {
                		minY = y.get();
                	}
                }
                return minY + (maxY-minY)/2;
            }  
        }; 
		
        // Binding centerX and centerY first lets the anchor circle be created at the current
        // computed center.
        centerX.bind(bindingCenterX);
        centerY.bind(bindingCenterY);
        anchorCircle = new PlainAnchor(this, Color.LIGHTYELLOW, centerX.get(), centerY.get());
        anchorCircle.visibleProperty().bind(selectedProperty);
        
        // Children are added so the path is drawn first, the point anchors above it, and the
        // center circle on top.
        getChildren().addAll(path);
        getChildren().addAll(anchors);
        getChildren().add(anchorCircle);
        
        initView();
        // Each new object gets a fresh random UUID as its id.
        linkedNode = this;
        setId(UUID.randomUUID().toString());
	}

	/**
	 * Rebuilds an object from a saved snapshot. Every dot becomes a PATH_MOVE point, which falls
	 * to the LineTo branch, and allPaint keeps every dot as an anchor. Fewer than two dots make
	 * the constructor throw.
	 */
	public static FreeDrawObject create(SlideEditorApi handler, DraggableFreeDrawDto dto) {
		List<PathDto> points = new ArrayList<>();
		for (XYDto dot : dto.getDots()) {
			points.add(new PathDto(dot.getX(), dot.getY(), PathType.PATH_MOVE));
		}
		FreeDrawObject node = new FreeDrawObject(handler, points, true, false);
		// The remaining saved state is applied only after the path and its anchors exist.
		node.fromDto(dto);
		return node;
	}

	/**
	 * Join this drawing to another one where their two handles meet.
	 */
	public final void connect(FreeDrawObject other, AnchorHandle mine, AnchorHandle theirs) {
		// Only the handle centers are bound together; mine then follows theirs.
		mine.bindCenterTo(theirs);
	}

	@Override
	public final DraggableObjectDto toDto() {
		List<XYDto> dots = new ArrayList<>();
		// Dots are written in anchor order, one per anchor, so create rebuilds the same number of
		// points.
		for (AnchorHandle anchor : anchors) {
			dots.add(new XYDto(anchor.getCenterX(), anchor.getCenterY()));
		}
		DraggableFreeDrawDto dto = new DraggableFreeDrawDto(dots);
		toDto(dto);
		
		return dto;
	}

	@Override
	public final List<Animation> buildTransitions(DraggableObjectDto preDod, DraggableObjectDto dto, Duration time, int subTimes) {
		ArrayList<Animation> tls = new ArrayList<>();
		
		// Any other snapshot type yields an empty list.
		if (dto instanceof DraggableFreeDrawDto) {
			Pair<Pair<List<KeyValue>, List<Transition>>, Animation> base = buildTransition(preDod, dto, time);
			
			final List<KeyValue> keyValueList = base.getKey().getKey();
			
			if (base.getKey().getValue() != null) {
				tls.addAll(base.getKey().getValue());
			}
			
			DraggableFreeDrawDto fddto = (DraggableFreeDrawDto)dto;
			
			final List<KeyValue> keyValuePosList = new ArrayList<>();
			List<XYDto> dots = fddto.getDots();
			// Anchors and dots are paired by index up to the shorter list, and extra entries on
			// either side are ignored. Only anchors that differ from their target get key values.
			for (int i = 0; i < Math.min(anchors.size(), dots.size()); i++) {
				AnchorHandle anchor = anchors.get(i);
				XYDto dot = dots.get(i);
				if (anchor.getCenterX() != dot.getX() || anchor.getCenterY() != dot.getY()) {
					keyValuePosList.add(new KeyValue(anchor.centerXProperty(), dot.getX()));
					keyValuePosList.add(new KeyValue(anchor.centerYProperty(), dot.getY()));
				}
			}
            
			Animation special = base.getValue();
			
			// When the base step supplies its own animation, the anchor position key values are
			// left out of the step key values.
			if (special != null) {
				tls.add(special);
			} else {
				keyValueList.addAll(keyValuePosList);
			}
			
			// The collected key values are handed to addStepTimeline along with time and subTimes.
			addStepTimeline(tls, keyValueList, dto, time, subTimes);
		}
		
		return tls;
	}

	@Override
	public final void translateBy(int changeX, int changeY) {
		// Only the path node is translated; the anchors keep their own coordinates.
		path.setTranslateX(path.getTranslateX() + changeX);
		path.setTranslateY(path.getTranslateY() + changeY);
	}

	@Override
	public final boolean isPlacementValid(int changeX, int changeY, int newCenterX, int newCenterY, boolean composite) {
		// The check adds the path's current translation and the proposed change to each anchor.
		// Any result below 0 rejects the move; an anchor at x 5 with zero translation and a
		// changeX of -10 lands at -5, so this returns false.
		XYDto xy = AnimationDto.findTranslateDto(path.getTransforms());
		for (AnchorHandle anchor : anchors) {
			if (anchor.getCenterX() + xy.getX() + changeX < 0 || anchor.getCenterY() + xy.getY() + changeY < 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void showAnimationDialog() {
		
	}

	@Override
	public final AnchorHandle findAnchor(AnchorType type) {
		return null;
	}

	@Override
	public final void bindAnchor(AnchorType type, AnchorHandle anchor) {
		
	}
	
	@Override
	final Pair<XYDto, AnchorHandle> findAlignment(double sceneX, double sceneY) {
		// Every point anchor is a candidate for alignment snapping.
		return alignAnchors(anchors, sceneX, sceneY);
	}
	
	@Override
    public final void setScale(double scale) {
        super.setScale(scale);
        // The point anchors are scaled together with the base node.
        scaleAnchors(anchors, scale);
    }
	
	/**
	 * Returns a new list of the current anchor centers on each call.
	 */
	public final List<XYDto> getDots() {
		List<XYDto> dots = new ArrayList<>();
		for (AnchorHandle anchor : anchors) {
			dots.add(new XYDto(anchor.getCenterX(), anchor.getCenterY()));
		}
		return dots;
	}
	
	public final void setPathChangeListener(PathChangeListener listener) {
		this.pathListener = listener;
	}

	@Override
	public final Node getContentNode() {
		// The path is the node exposed as this object's content.
		return path;
	}
}
