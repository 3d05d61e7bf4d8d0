/*
 * Plays a sequence of images inside a box. The constructor loads every listed file through
 * BoxNode.loadImage and shows the first one, and create then restores saved state from a
 * DraggableAnimationDto. buildTransitions appends a timeline that steps through the frames after
 * any geometry moves. The box geometry and its CORNER handle come from BoxNode, so resizing
 * stretches every frame alike.
 */
package animation;

import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableAnimationDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

/**
 * A frame animation: its pictures are shown in turn when played.
 */
public final class AnimationNode extends BoxNode {

	/**
	 * Each frame is held this long, so three frames play over 300 ms.
	 */
	private static final double FRAME_MILLIS = 100;

	private final ImageView view;
	private final List<String> frameFiles;
	/**
	 * Loaded once, in the same order as frameFiles, which toDto saves unchanged.
	 */
	private final List<Image> frames = new ArrayList<>();

	public AnimationNode(SlideEditorApi handler, double minX, double minY, double maxX, double maxY, List<String> frameFiles) {
		super(handler, new ImageView(), new SimpleDoubleProperty(minX), new SimpleDoubleProperty(minY),
				new SimpleDoubleProperty(maxX), new SimpleDoubleProperty(maxY));
		view = (ImageView) content;
		this.frameFiles = frameFiles;
		for (String file : frameFiles) {
			frames.add(loadImage(file));
		}
		// With no files the view stays empty.
		if (!frames.isEmpty()) {
			view.setImage(frames.get(0));
		}
	}

	public static AnimationNode create(SlideEditorApi handler, DraggableAnimationDto dto) {
		AnimationNode node = new AnimationNode(handler, dto.getMinX(), dto.getMinY(), dto.getMaxX(), dto.getMaxY(), dto.getFrameFiles());
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		DraggableAnimationDto dto = new DraggableAnimationDto(frameFiles, minX.get(), minY.get(), maxX.get(), maxY.get());
		toDto(dto);
		return dto;
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		return dto instanceof DraggableAnimationDto box
				? boxKeyValues(box) : null;
	}

	/** The frames in turn, once; with a DTO also the moves to it. */
	@Override
	public List<Animation> buildTransitions(DraggableObjectDto preDod, DraggableObjectDto dto, Duration time, int subTimes) {
		// The base list is empty when dto is null or of another type, yet the frame timeline below
		// is still added to it.
		List<Animation> tls = super.buildTransitions(preDod, dto, time, subTimes);
		Timeline play = new Timeline();
		for (int i = 0; i < frames.size(); i++) {
			play.getKeyFrames().add(new KeyFrame(Duration.millis(FRAME_MILLIS * i), new KeyValue(view.imageProperty(), frames.get(i))));
		}
		// A last empty key frame at frames.size() * 100 ms keeps the final picture on screen for a
		// full frame; with 3 frames the keys sit at 0, 100, 200 and 300 ms.
		play.getKeyFrames().add(new KeyFrame(Duration.millis(FRAME_MILLIS * frames.size())));
		tls.add(play);
		return tls;
	}
}
