/*
 * Implements every SlideEditorApi method with an empty body or a fixed default: null for objects
 * and zero for numbers. PathEditDialog passes it to SelectableNode.createNode and FreeDrawObject,
 * so those nodes can be built without a live slide editor behind them. Changes reported through
 * fireChange or bindAnchors go nowhere.
 */
package app.slide;

import com.jalderel.animation.paint.dto.AnchorBindDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.jalderel.animation.slide.SlidePane;

import java.io.File;
import java.util.Set;

import alignment.AnchorType;
import app.model.PathType;
import javafx.util.Pair;

public final class NoopSlideEditor implements SlideEditorApi {
	@Override public void fireChange(final String id, final PathType type) {}
	@Override public void bindAnchors(String sourceId, AnchorType sourceType, String targetId, AnchorType targetType) {}
	/**
	 * Returns null rather than an empty set, so callers must check for null before iterating.
	 */
	@Override public Set<AnchorBindDto> getAnchorBinds() { return null; }
	@Override public SlidePane getSlide() { return null; }
	@Override public void deleteSlide()  {}
	@Override public void addSlide() {}
	@Override public void setSlide(SlidePane newSlide) {}
	@Override public void setDuration(double value) {}
	@Override public void setDeleteDuration(double value) {}
	@Override public void setPauseDuration(double value) {}
	@Override public void scrollTo(double v, double h) {}
	@Override public XYDto getScrollPosition() { return null; }
	/**
	 * Zoom, pan and the slide count all read as 0 here.
	 */
	@Override public double getZoom() { return 0; }
	@Override public double getPanX() { return 0; }
	@Override public double getPanY() { return 0; }
	@Override public void loadSlide(SlidePane slide, boolean resetZoom) {}
	@Override public void playSlides(boolean withVoice, boolean fromFirst, boolean withMusic) {}
	@Override public void stopPlaying() {}
	@Override public void onStepFinished(boolean first) {}
	@Override public void startRecording() {}
	@Override public void stopRecording() {}
	@Override public void pause() {}
	@Override public void reload() {}
	@Override public void selectSlide(String number) {}
	@Override public SlidePane previousSlide(SlidePane slide) { return null; }
	@Override public void importVoice(File file) {}
	@Override public void setBackgroundMusic(File file) {}
	@Override public void setSubAnimationTimes(int times) {}
	@Override public int getSlideCount() { return 0; }
	@Override
	public void setTransform(final double z, final double x, final double y, final double r) {}
	/**
	 * No pair is ever found; callers get null, not a pair with null members.
	 */
	@Override public Pair<DraggableObjectDto, DraggableObjectDto> findDraggables(String id) {
		return null;
	}
}
