/*
 * Holds the slides as SlidePanes in a VBox. One of them is current and shares the canvas and
 * scroll pane, and editing calls from objects go to it. Zoom and pan live on the canvas's scale
 * and translate. Scroll positions are written into the current slide's DTO only while nothing is
 * playing. Playback starts with playSlides showing the start slide; each onStepFinished call then
 * animates the previous slide into the next until the last, and halt stops the animation and both
 * players. Microphone recording writes a WAV file that becomes the current slide's voice.
 */
package app.slide;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.paint.dto.AnchorBindDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.jalderel.animation.slide.SlidePane;
import com.gluonhq.charm.glisten.control.Toast;

import alignment.AnchorType;
import app.model.PathType;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

import javafx.animation.Animation;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Pair;

/**
 * The slides over the canvas: editing, camera, playing, voice and music.
 */
public final class SlideEditor implements SlideEditorApi {
	private final AnchorPane canvas;
	private final ScrollPane scroll;
	private final VBox list;
	/**
	 * Anchor links are kept in one set for the whole editor, not per slide.
	 */
	private final Set<AnchorBindDto> binds = new HashSet<>();
	private SlidePane current;

	/**
	 * While true, scroll changes and fireChange refreshes are ignored, so camera moves during
	 * playback are not stored into a slide.
	 */
	private boolean running;
	private boolean withVoice;
	/**
	 * Index in the slide list of the slide that playback has reached.
	 */
	private int step;
	private Animation animation;
	private MediaPlayer voice;
	private MediaPlayer music;
	private File musicFile;

	private TargetDataLine line;
	private Thread recorder;
	private File recording;

	public SlideEditor(AnchorPane canvas, ScrollPane scroll, VBox list) {
		this.canvas = canvas;
		this.scroll = scroll;
		this.list = list;
		// The editor starts with one selected slide, and deleteSlide never removes the last one,
		// so the list is not empty.
		current = new SlidePane(this, canvas, scroll);
		list.getChildren().add(current);
		current.select(true, false);
		// the camera of the current slide follows the user's scrolling
		scroll.vvalueProperty().addListener((o, old, v) -> {
			if (!running) current.getSlideDto().setVvalue(v.doubleValue());
		});
		scroll.hvalueProperty().addListener((o, old, h) -> {
			if (!running) current.getSlideDto().setHvalue(h.doubleValue());
		});
	}

	private List<SlidePane> slides() {
		// Every child is cast, so the VBox must hold only SlidePanes.
		return list.getChildren().stream().map(SlidePane.class::cast).collect(Collectors.toList());
	}

	private void show(SlidePane slide, boolean reload) {
		current = slide;
		for (final SlidePane s : slides()) {
			if (s != slide) s.select(false, false);
		}
		slide.select(true, reload);
	}

	private void scaleNodes() {
		for (final Node node : canvas.getChildren()) {
			// Each object gets the reciprocal of the zoom; for example, zoom 4 gives 0.25.
			if (node instanceof ScalableNode) ((ScalableNode) node).setScale(1 / getZoom());
		}
	}

	@Override
	public void fireChange(String id, PathType type) {
		// The id and type are not used; the whole current slide is refreshed.
		if (!running) current.refresh();
	}

	@Override
	public void bindAnchors(String sourceId, AnchorType sourceType, String targetId, AnchorType targetType) {
		binds.add(new AnchorBindDto(sourceId, sourceType, targetId, targetType));
	}

	@Override
	public Set<AnchorBindDto> getAnchorBinds() {
		return binds;
	}

	@Override
	public void deleteSlide() {
		final List<SlidePane> slides = slides();
		// The only slide is kept and emptied instead of being removed.
		if (slides.size() == 1) {
			canvas.getChildren().clear();
			current.refresh();
			return;
		}
		// The index is taken from the list made before the removal. Deleting the first of A, B, C
		// shows B (i is 0, so index 1); deleting C shows B (i - 1).
		final int i = slides.indexOf(current);
		list.getChildren().remove(current);
		loadSlide(slides.get(i == 0 ? 1 : i - 1), true);
	}

	@Override
	public void addSlide() {
		final SlidePane slide = new SlidePane(this, canvas, scroll);
		list.getChildren().add(slide);
		setSlide(slide);
	}

	@Override
	public void setSlide(SlidePane slide) {
		// A new slide takes the present zoom, pan and scroll, so adding it does not move the view.
		slide.setTransform(getZoom(), getZoom(), getPanX(), getPanY());
		slide.getSlideDto().setVvalue(scroll.getVvalue());
		slide.getSlideDto().setHvalue(scroll.getHvalue());
		show(slide, false);
		slide.refresh();
	}

	@Override
	public void loadSlide(SlidePane slide, boolean resetZoom) {
		show(slide, true);
		if (resetZoom) scaleNodes();
	}

	@Override
	public void setDuration(double value) {
		current.setDuration(value);
	}

	@Override
	public void setDeleteDuration(double value) {
		current.setDeleteDuration(value);
	}

	@Override
	public void setPauseDuration(double value) {
		current.setPauseDuration(value);
	}

	@Override
	public void setSubAnimationTimes(int times) {
		current.setSubAnimationTimes(times);
	}

	@Override
	public void scrollTo(double v, double h) {
		current.setScrollPosition(v, h);
	}

	@Override
	public XYDto getScrollPosition() {
		// The order here is h then v, while scrollTo takes v then h.
		return new XYDto(scroll.getHvalue(), scroll.getVvalue());
	}

	@Override
	public double getZoom() {
		// Only scaleX is read; setTransform always sets X and Y to the same value.
		return canvas.getScaleX();
	}

	@Override
	public double getPanX() {
		return canvas.getTranslateX();
	}

	@Override
	public double getPanY() {
		return canvas.getTranslateY();
	}

	@Override
	public void setTransform(double zoom, double panX, double panY, double rot) {
		canvas.setScaleX(zoom);
		canvas.setScaleY(zoom);
		canvas.setTranslateX(panX);
		canvas.setTranslateY(panY);
		current.setTransform(zoom, zoom, panX, panY);
		scaleNodes();
	}

	@Override
	public SlidePane previousSlide(SlidePane slide) {
		final List<SlidePane> slides = slides();
		final int i = slides.indexOf(slide);
		// Null for the first slide and for a slide not in the list, since indexOf gives -1.
		return i > 0 ? slides.get(i - 1) : null;
	}

	@Override
	public Pair<DraggableObjectDto, DraggableObjectDto> findDraggables(String id) {
		return current.findObjectPair(id);
	}

	@Override
	public int getSlideCount() {
		return list.getChildren().size();
	}

	@Override
	public void selectSlide(String number) {
		// The number is 1-based. Values out of range are ignored, and text that is not a number
		// throws NumberFormatException.
		final int i = Integer.parseInt(number.trim()) - 1;
		if (i >= 0 && i < getSlideCount()) loadSlide(slides().get(i), true);
	}

	@Override
	public void reload() {
		loadSlide(current, true);
	}

	@Override
	public SlidePane getSlide() {
		return current;
	}

	/**
	 * Play from the first slide (or the current one) to the last: the start slide shows its objects,
	 * then each step animates from one slide to the next; {@link #onStepFinished} takes the next step.
	 */
	@Override
	public void playSlides(boolean withVoice, boolean fromFirst, boolean withMusic) {
		// Any earlier run, voice or music is stopped before the new one starts.
		halt();
		final SlidePane start = fromFirst ? slides().get(0) : current;
		loadSlide(start, true);
		step = slides().indexOf(start);
		this.withVoice = withVoice;
		running = true;
		// Music loops, but only when a file has been set; player returns null if playing fails.
		if (withMusic && musicFile != null) music = player(musicFile, true);
		speak(start);
		final Animation shown = start.applyState(scroll, true);
		// applyState may give null; animation then stays null, as halt left it.
		if (shown != null) animation = shown;
	}

	@Override
	public void onStepFinished(boolean first) {
		// Late calls after a pause or stop do nothing.
		if (!running) return;
		final List<SlidePane> slides = slides();
		// With three slides starting at 0, the calls take step to 1 and 2, and the third reaches
		// 3, which ends playback on the last slide.
		if (++step >= slides.size()) {
			halt();
			loadSlide(slides.get(slides.size() - 1), true);
			return;
		}
		final SlidePane prev = slides.get(step - 1);
		final SlidePane next = slides.get(step);
		// The previous slide is reloaded so the animation starts from its saved state, while the
		// next slide's voice begins.
		show(prev, true);
		speak(next);
		animation = prev.animateTo(next, scroll, true);
	}

	@Override
	public void pause() {
		halt();
	}

	@Override
	public void stopPlaying() {
		halt();
		reload();
	}

	private void halt() {
		running = false;
		if (animation != null) animation.stop();
		animation = null;
		// dispose always returns null, which clears the field.
		voice = dispose(voice);
		music = dispose(music);
	}

	private void speak(SlidePane slide) {
		voice = dispose(voice);
		// The file is opened from the root folder by the name that resolveVoiceFile returns.
		if (withVoice && slide.resolveVoiceFile(false) != null) {
			final String name = slide.resolveVoiceFile(true);
			if (name != null) voice = player(new File(AnimationApplication.getRootDir(), name), false);
		}
	}

	private static MediaPlayer player(File file, boolean loop) {
		try {
			final MediaPlayer player = new MediaPlayer(new Media(file.toURI().toString()));
			if (loop) player.setCycleCount(MediaPlayer.INDEFINITE);
			player.play();
			return player;
		} catch (final RuntimeException e) {
			// A failure shows a toast and returns null instead of throwing.
			new Toast("无法播放声音：" + e.getMessage()).show();
			return null;
		}
	}

	private static MediaPlayer dispose(MediaPlayer player) {
		if (player != null) {
			player.stop();
			player.dispose();
		}
		return null;
	}

	/**
	 * Start recording the microphone into a new WAV file in the root folder.
	 */
	@Override
	public void startRecording() {
		// Only one recording runs at a time; line is set only after a successful start.
		if (line != null) return;
		try {
			// 16 kHz, 16-bit, mono, signed, little-endian.
			final AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
			final TargetDataLine l = AudioSystem.getTargetDataLine(format);
			l.open(format);
			l.start();
			final File file = new File(AnimationApplication.getRootDir(), "voice" + System.currentTimeMillis() + ".wav");
			recorder = new Thread(() -> {
				try {
					// This runs on its own thread because write keeps reading the line until
					// stopRecording closes it.
					AudioSystem.write(new AudioInputStream(l), AudioFileFormat.Type.WAVE, file);
				} catch (final IOException e) {
					e.printStackTrace();
					// The partial file is deleted, so stopRecording finds no file and shows a
					// toast.
					file.delete();
				}
			});
			recorder.start();
			line = l;
			recording = file;
		} catch (final Exception e) {
			new Toast("无法录音：" + e.getMessage()).show();
		}
	}

	/**
	 * Stop recording; the recording becomes the current slide's voice.
	 */
	@Override
	public void stopRecording() {
		if (line == null) return;
		line.stop();
		line.close();
		line = null;
		try {
			// The join waits until the WAV file is fully written before its existence is checked.
			recorder.join();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (recording.exists()) importVoice(recording);
		else new Toast("无法录音：" + recording.getName()).show();
	}

	@Override
	public void importVoice(File file) {
		final SlidePane slide = current;
		// Only the file name is passed, with setDuration as the callback that receives the length.
		slide.loadVoiceDuration(file.getName(), slide::setDuration);
	}

	@Override
	public void setBackgroundMusic(File file) {
		// The file is only stored; the next playSlides call with music plays it.
		musicFile = file;
	}
}
