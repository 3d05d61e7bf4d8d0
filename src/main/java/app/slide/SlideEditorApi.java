/*
 * Declares the operations a slide editor offers: managing and navigating slides, timing, playback
 * and recording, scroll, zoom, pan and rotation, anchor binding, and change notification.
 * NoopSlideEditor implements it with no effect.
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

public interface SlideEditorApi {
	void fireChange(String id, PathType type);

	void bindAnchors(String sourceId, AnchorType sourceType, String targetId, AnchorType targetType);

	Set<AnchorBindDto> getAnchorBinds();

	void deleteSlide();

	void addSlide();

	void setSlide(SlidePane newSlide);

	void setDuration(double value);

	void setDeleteDuration(double value);

	void setPauseDuration(double value);
	
	void scrollTo(double v, double h);
	
	XYDto getScrollPosition();

	double getZoom();

	double getPanX();

	double getPanY();

	void loadSlide(SlidePane slide, boolean resetZoom);

	void playSlides(boolean withVoice, boolean fromFirst, boolean withMusic);

	void stopPlaying();

	void onStepFinished(boolean first);

	void startRecording();

	void stopRecording();

	void pause();

	void reload();

	void selectSlide(String number);

	SlidePane previousSlide(SlidePane slide);

	void importVoice(File file);

	void setBackgroundMusic(File file);

	void setSubAnimationTimes(int times);

	int getSlideCount();

	/**
	 * The four values are applied together as zoom, horizontal pan, vertical pan and rotation.
	 */
	void setTransform(double newZoom, double newPanX, double newPanY, double newRot);

	/**
	 * PathEditDialog takes such a pair, drawing the key object at the path start and turning the
	 * value's animations into the path.
	 */
	Pair<DraggableObjectDto, DraggableObjectDto> findDraggables(final String id);

	SlidePane getSlide();
}
