package animation;

import alignment.AnchorHandle;
import alignment.AnchorType;
import alignment.PlainAnchor;
import app.model.PathType;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.animation.Animation;
import javafx.animation.KeyValue;
import javafx.animation.Transition;
import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * What the object types made from a DTO share: the content node, the handles by type,
 * the pivot, moving, placing, aligning, binding and the slide-to-slide transition.
 */
abstract class ShapeNode extends SelectableNode {

	final Node content;
	final Map<AnchorType, AnchorHandle> handles = new EnumMap<>(AnchorType.class);
	/** the handle the SHEER mode moves: the last one made */
	private AnchorHandle sizeHandle;

	ShapeNode(SlideEditorApi handler, Node content) {
		this.eventHandler = handler;
		this.content = content;
	}

	/** A handle of the given type whose centre drives x and y. */
	final AnchorHandle newHandle(AnchorType type, Color color, DoubleProperty x, DoubleProperty y) {
		AnchorHandle handle = new AnchorHandle(type, this, color, x, y);
		handle.visibleProperty().bind(selectedProperty);
		handles.put(type, handle);
		sizeHandle = handle;
		return handle;
	}

	/** Ends the construction as FreeDrawObject does: pivot point, children, view, id. */
	final void finish(ObservableValue<? extends Number> pivotX, ObservableValue<? extends Number> pivotY) {
		centerX.bind(pivotX);
		centerY.bind(pivotY);
		anchorCircle = new PlainAnchor(this, Color.LIGHTYELLOW, centerX.get(), centerY.get());
		anchorCircle.visibleProperty().bind(selectedProperty);
		getChildren().add(content);
		getChildren().addAll(handles.values());
		getChildren().add(anchorCircle);
		initView();
		linkedNode = this;
		setId(UUID.randomUUID().toString());
	}

	/** The KeyValues that take the geometry to the DTO's, or null when the DTO is not of this type. */
	abstract List<KeyValue> keyValuesTo(DraggableObjectDto dto);

	static void addKeyValue(List<KeyValue> keyValues, DoubleProperty property, double value) {
		if (property.get() != value) {
			keyValues.add(new KeyValue(property, value));
		}
	}

	/** The scribe outline: the drawing canvas grows to cover it. */
	final List<Path> scribe(Path outline) {
		Bounds bounds = outline.getLayoutBounds();
		canvas.setWidth(bounds.getMaxX() + getLineWidth());
		canvas.setHeight(bounds.getMaxY() + getLineWidth());
		List<Path> paths = new ArrayList<>();
		paths.add(outline);
		return paths;
	}

	@Override
	public List<Animation> buildTransitions(DraggableObjectDto preDod, DraggableObjectDto dto, Duration time, int subTimes) {
		List<Animation> tls = new ArrayList<>();
		List<KeyValue> geometry = dto == null ? null : keyValuesTo(dto);
		if (geometry == null) {
			return tls;
		}
		Pair<Pair<List<KeyValue>, List<Transition>>, Animation> base = buildTransition(preDod, dto, time);
		List<KeyValue> keyValueList = base.getKey().getKey();
		tls.addAll(base.getKey().getValue());
		if (base.getValue() != null) {
			tls.add(base.getValue());
		}
		keyValueList.addAll(geometry);
		addStepTimeline(tls, keyValueList, dto, time, subTimes);
		return tls;
	}

	@Override
	protected void moveBy(int changeX, int changeY) {
		sizeHandle.setCenterX(sizeHandle.getCenterX() + changeX);
		sizeHandle.setCenterY(sizeHandle.getCenterY() + changeY);
		eventHandler.fireChange(getId(), PathType.SIZE);
	}

	@Override
	public final boolean isPlacementValid(int changeX, int changeY, int newCenterX, int newCenterY, boolean composite) {
		Bounds bounds = content.getBoundsInParent();
		return bounds.getMinX() + changeX >= 0 && bounds.getMinY() + changeY >= 0;
	}

	@Override
	public final AnchorHandle findAnchor(AnchorType type) {
		return handles.get(type);
	}

	@Override
	public final void bindAnchor(AnchorType type, AnchorHandle target) {
		AnchorHandle mine = handles.get(type);
		if (mine != null) {
			mine.bindCenterTo(target);
		}
	}

	@Override
	final Pair<XYDto, AnchorHandle> findAlignment(double sceneX, double sceneY) {
		return alignAnchors(handles.values(), sceneX, sceneY);
	}

	@Override
	public final void setScale(double scale) {
		super.setScale(scale);
		scaleAnchors(handles.values(), scale);
	}

	@Override
	public final Node getContentNode() {
		return content;
	}
}
