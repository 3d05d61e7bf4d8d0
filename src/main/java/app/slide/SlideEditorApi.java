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
	void fireChange(String animation, PathType move);

	void bindAnchors(String me, AnchorType myCode, String hit, AnchorType targetType);

	Set<AnchorBindDto> getAnchorBinds();

	void reset();

	void addSlide();

	void setSlide(SlidePane newSlide);

	void setDuration(double value);

	void setDelay(double value);

	void setSpeed(double speed);
	
	void scrollTo(double v, double h);
	
	XYDto getScrollPosition();

	double getZoom();

	double getPanX();

	double getPanY();

	void loadSlide(SlidePane slide, boolean resetZoom);

	void exportFrames(boolean sxcape, boolean nouninstall, boolean thumbnail);

	void refresh();

	void setPlaying(boolean bz);

	void play();

	void stop();

	void pause();

	void reload();

	void selectSlide(String sn);

	SlidePane nextSlide(SlidePane currentSlide);

	void importFile(File i);

	void exportFile(File outFile);

	void setRepeatTimes(int repTimes);

	int getSlideCount();

	void setTransform(double newZoom, double newPanX, double newPanY, double newRot);

	Pair<DraggableObjectDto, DraggableObjectDto> findDraggables(final String path);

	SlidePane getSlide();
}
