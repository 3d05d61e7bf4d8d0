/*
 * Wraps member objects rebuilt from a DraggableCompositionDto in one Group so they move, flip and
 * rotate together under a single pivot at the centre of their combined bounds. Saving serialises
 * each member, then the shared state. Capturing transforms and building transitions handle the
 * group first and then pass down to each member, so members keep their own animations inside the
 * moving group. The group has no handles, so it takes no part in anchor binding or alignment, and
 * a hit counts only on a member.
 */
package animation;

import alignment.AnchorHandle;
import alignment.AnchorType;
import alignment.PlainAnchor;
import app.slide.ScalableNode;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableCompositionDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.MoveTo;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * A group of objects moved, flipped, rotated and animated as one.
 */
public final class CompositionNode extends SelectableNode {

	private final Group group = new Group();
	/**
	 * Keyed by member label in insertion order, which toDto keeps when it writes the members.
	 */
	private final Map<String, ScalableNode> members = new LinkedHashMap<>();

	private CompositionNode(SlideEditorApi handler, List<ScalableNode> nodes) {
		this.eventHandler = handler;
		for (ScalableNode member : nodes) {
			// A later member with the same label replaces the earlier one in the map, while both
			// stay in the group.
			members.put(member.getLabel(), member);
			group.getChildren().add((Node) member);
		}
		// The pivot is placed once at the centre of the members' bounds; unlike ShapeNode it is
		// set here, not bound.
		Bounds bounds = membersBounds();
		centerX.set(bounds.getMinX() + bounds.getWidth() / 2);
		centerY.set(bounds.getMinY() + bounds.getHeight() / 2);
		anchorCircle = new PlainAnchor(this, Color.LIGHTYELLOW, centerX.get(), centerY.get());
		anchorCircle.visibleProperty().bind(selectedProperty);

		getChildren().addAll(group, anchorCircle);

		initView();
		linkedNode = this;
		setId(UUID.randomUUID().toString());
	}

	public static CompositionNode create(SlideEditorApi handler, DraggableCompositionDto dto) {
		// A fresh, unattached pane is passed to createNode for each member, and members it returns
		// as null are left out.
		AnchorPane pane = new AnchorPane();
		List<ScalableNode> nodes = new ArrayList<>();
		for (DraggableObjectDto memberDto : dto.getMembers()) {
			ScalableNode member = createNode(handler, pane, memberDto);
			if (member != null) {
				nodes.add(member);
			}
		}
		CompositionNode node = new CompositionNode(handler, nodes);
		// Shared state from the DTO is applied only after the members are in place and the pivot
		// is set.
		node.fromDto(dto);
		return node;
	}

	public Map<String, ScalableNode> getMemberNodes() {
		return members;
	}

	/** the members' content in the group's coordinates */
	private Bounds membersBounds() {
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (ScalableNode member : members.values()) {
			// Content bounds are in the member's own space, and localToParent moves them into the
			// group's space, so a member translated by 20 with content at x 5 gives 25.
			Bounds b = ((Node) member).localToParent(member.getContentNode().getBoundsInParent());
			minX = Math.min(minX, b.getMinX());
			minY = Math.min(minY, b.getMinY());
			maxX = Math.max(maxX, b.getMaxX());
			maxY = Math.max(maxY, b.getMaxY());
		}
		// With no members the minimums stay at Double.MAX_VALUE and the maximums below them,
		// giving an inverted box.
		return new BoundingBox(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public final DraggableObjectDto toDto() {
		List<DraggableObjectDto> dtos = new ArrayList<>();
		for (ScalableNode member : members.values()) {
			dtos.add(member.toDto());
		}
		DraggableCompositionDto dto = new DraggableCompositionDto(dtos);
		toDto(dto);
		return dto;
	}

	@Override
	public final void captureTransforms() {
		super.captureTransforms();
		for (ScalableNode member : members.values()) {
			member.captureTransforms();
		}
	}

	@Override
	public final List<Animation> buildTransitions(DraggableObjectDto preDod, DraggableObjectDto dto, Duration time, int subTimes) {
		List<Animation> tls = new ArrayList<>();
		// A null DTO, or one that is not a composition, yields no transitions.
		if (!(dto instanceof DraggableCompositionDto)) {
			return tls;
		}
		Pair<Pair<List<KeyValue>, List<Transition>>, Animation> base = buildTransition(preDod, dto, time);
		tls.addAll(base.getKey().getValue());
		if (base.getValue() != null) {
			tls.add(base.getValue());
		}
		List<KeyValue> keyValueList = base.getKey().getKey();
		if (keyValueList.size() > 0) {
			// Step changes of the group itself run in one timeline whose frame lasts time divided
			// by subTimes, repeated scaleSubTimes(subTimes) times.
			Timeline animation = new Timeline(new KeyFrame(divideDuration(time, subTimes), keyValueList.toArray(new KeyValue[0])));
			animation.setCycleCount(scaleSubTimes(subTimes));
			tls.add(animation);
		}
		// members sit in the group, so each plays subTimes times within the slide time
		DraggableCompositionDto preGroup = preDod instanceof DraggableCompositionDto
				? (DraggableCompositionDto) preDod : null;
		for (DraggableObjectDto memberDto : ((DraggableCompositionDto) dto).getMembers()) {
			// Members are looked up by the DTO's id, and a DTO with no matching key is skipped;
			// when the previous state is not a composition, each member gets a null previous
			// state.
			ScalableNode member = members.get(memberDto.getId());
			if (member != null) {
				tls.addAll(member.buildTransitions(preGroup == null ? null : preGroup.findMember(memberDto.getId()), memberDto, time, subTimes));
			}
		}
		return tls;
	}

	/** PathTransition centres the group's layout bounds on the path, so the move starts there */
	@Override
	public final MoveTo getMoveTarget(DraggableObjectDto preDod) {
		Bounds bounds = group.getLayoutBounds();
		return new MoveTo(bounds.getCenterX(), bounds.getCenterY());
	}

	/** only a click on a member hits the group */
	@Override
	public final boolean hitTest(MouseEvent event, Point2D screenPoint) {
		for (ScalableNode member : members.values()) {
			if (member.hitTest(event, screenPoint)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean isPlacementValid(int changeX, int changeY, int newCenterX, int newCenterY, boolean composite) {
		// The members' bounds are carried through the group and this node into the parent, so
		// transforms on either count; a box at minX 5 rejects changeX -10.
		Bounds bounds = localToParent(group.localToParent(membersBounds()));
		return bounds.getMinX() + changeX >= 0 && bounds.getMinY() + changeY >= 0;
	}

	@Override
	public final AnchorHandle findAnchor(AnchorType type) {
		// With no handles, the composition offers no anchor, ignores binding requests and never
		// reports an alignment.
		return null;
	}

	@Override
	public final void bindAnchor(AnchorType type, AnchorHandle anchor) {
	}

	@Override
	final Pair<XYDto, AnchorHandle> findAlignment(double sceneX, double sceneY) {
		return null;
	}

	/** the pivot stays at the members' centre */
	@Override
	protected boolean hasCenterPoint() {
		return false;
	}

	@Override
	public final Node getContentNode() {
		return group;
	}
}
