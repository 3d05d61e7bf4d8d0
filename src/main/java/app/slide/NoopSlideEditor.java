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
	@Override public void fireChange(final String animation, final PathType move) {}
	@Override public void bindAnchors(String me, AnchorType myCode, String hit, AnchorType hitCode) {}
	@Override public Set<AnchorBindDto> getAnchorBinds() { return null; }
	@Override public SlidePane getSlide() { return null; }
	@Override public void reset()  {}
	@Override public void addSlide() {}
	@Override public void setSlide(SlidePane newSlide) {}
	@Override public void setDuration(double value) {}
	@Override public void setDelay(double value) {}
	@Override public void setSpeed(double speed) {}
	@Override public void scrollTo(double v, double h) {}
	@Override public XYDto getScrollPosition() { return null; }
	@Override public double getZoom() { return 0; }
	@Override public double getPanX() { return 0; }
	@Override public double getPanY() { return 0; }
	@Override public void loadSlide(SlidePane slide, boolean resetZoom) {}
	@Override public void exportFrames(boolean sxcape, boolean nouninstall, boolean thumbnail) {}
	@Override public void refresh() {}
	@Override public void setPlaying(boolean bz) {}
	@Override public void play() {}
	@Override public void stop() {}
	@Override public void pause() {}
	@Override public void reload() {}
	@Override public void selectSlide(String sn) {}
	@Override public SlidePane nextSlide(SlidePane currentSlide) { return null; }
	@Override public void importFile(File f) {}
	@Override public void exportFile(File outFile) {}
	@Override public void setRepeatTimes(int repTimes) {}
	@Override public int getSlideCount() { return 0; }
	@Override
	public void setTransform(final double z, final double x, final double y, final double r) {}
	@Override public Pair<DraggableObjectDto, DraggableObjectDto> findDraggables(String path) {
		return null;
	}
}
