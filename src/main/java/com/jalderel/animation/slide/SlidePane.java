/*
 * SlidePane shows a scaled snapshot of a shared editing canvas as a clickable thumbnail and keeps
 * a SlideDto with the slide's children, scroll position, translation, scale, background, durations
 * and voice file name. refresh re-snapshots the canvas and pushes the previous children list onto
 * an undo stack. undo and redo swap lists between the two stacks and the DTO, then select reloads
 * those nodes onto the canvas. animateTo and applyState clear the enabled flag so ordinary
 * snapshots are skipped during playback, and goNext or goPrevious restore it after an optional
 * pause and report back to the handler. Voice files are downloaded or uploaded through the cloud
 * client asynchronously, and each outcome is reported with a toast.
 */
package com.jalderel.animation.slide;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.ImageEncoder;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.SlideDto;
import com.jalderel.animation.paint.dto.XYDto;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.Toast;

import animation.SelectableNode;

import app.media.DurationSetter;
import app.media.I18n;
import app.slide.ScalableNode;
import app.slide.SlideEditorApi;

import api.rest.ErrorCode;

import cloud.CloudFileClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Duration;
import javafx.util.Pair;

/**
 * The pane's only child is the thumbnail ImageView; the canvas and scroll pane passed in are read
 * and moved, but never added to this pane.
 */
public final class SlidePane extends AnchorPane {
    private ImageView thumbnail;
    private final AnchorPane canvas;
	private final ScrollPane scrollPane;
	private final SlideEditorApi handler;
	private final SlideDto slideDto = new SlideDto();

	/**
	 * False while nodes are being loaded or a transition is playing; updateView then skips the
	 * snapshot unless history is being pushed.
	 */
	private boolean enabled = true;

	/**
	 * Set only around select in undo and redo; if refresh runs while either is set, pushHistory
	 * stores the new children without touching either stack.
	 */
	private boolean undoing = false, redoing = false;
	private final ResourceBundle bundle = I18n.getBundle();

	/**
	 * Holds earlier children lists with the newest on top; redoStack holds the lists that undo
	 * stepped back over.
	 */
	private final Stack<List<DraggableObjectDto>> undoStack = new UndoStack();

	private final Stack<List<DraggableObjectDto>> redoStack = new RedoStack();

	public SlidePane(SlideEditorApi editor, AnchorPane TheCanvas, ScrollPane scroll) {
        handler = editor;
        canvas = TheCanvas;
        scrollPane = scroll;

        // Each ScalableNode already on the canvas captures its transforms before any snapshot or
        // DTO is taken from it.
        for (final Node node : TheCanvas.getChildren()) {
        	if (node instanceof ScalableNode) {
				((ScalableNode) node).captureTransforms();
			}
		}

		// add the preview background
		final Image image = new Image(this.getClass().getResourceAsStream("/img/slide.png"));
		// No snapshot is taken at construction, so the placeholder stays until the first
		// updateView.
		thumbnail = new ImageView(image);
		showThumbnail();
	}

	public final void refresh() {
		updateView(true);
	}

	/**
	 * Update the thumbnail view
	 * @param pushHistory flag as the state change for undo or redo
	 */
	private void updateView(boolean pushHistory) {
		// With enabled false and pushHistory false nothing happens; pushHistory true forces a
		// snapshot even during playback.
		if (enabled || pushHistory) {
			thumbnail = snapshotThumbnail();
			showThumbnail();
			if (pushHistory) pushHistory();
		}
	}

	/**
	 * Builds a DTO list from the ScalableNode children only, so other canvas nodes are never
	 * recorded.
	 */
	private void pushHistory() {
		final List<DraggableObjectDto> children = new ArrayList<>();
		for (final Node node : canvas.getChildren()) {
			if (node instanceof ScalableNode) {
				children.add(((ScalableNode) node).toDto());
			}
		}

		// A fresh edit pushes the previous list (an empty list when none was set) and clears redo.
		// Example: the DTO holds A and an edit makes B, so undo holds [A] and the DTO holds B;
		// undo then leaves redo holding [B] and the DTO holding A.
		if (!undoing && !redoing) {
			if (slideDto.getChildren() != null) undoStack.push(slideDto.getChildren());
			else undoStack.push(new ArrayList<>());
			redoStack.clear();
		}
		slideDto.setChildren(children);
	}

	public final void undo() {
		if (undoStack.size() > 0) {
			undoing = true;
			redoStack.push(slideDto.getChildren());
			final List<DraggableObjectDto> children = undoStack.pop();
			slideDto.setChildren(children);
			// Rebuilds the canvas from the restored list; select then snapshots via
			// updateView(false), so no new history entry is made.
			select(true, true);
			undoing = false;
		}
	}

	public final void redo() {
		if (redoStack.size() > 0) {
			redoing = true;
			undoStack.push(slideDto.getChildren());
			final List<DraggableObjectDto> children = redoStack.pop();
			slideDto.setChildren(children);
			select(true, true);
			redoing = false;
		}
	}

	private void showThumbnail() {
		getChildren().clear();
		getChildren().add(thumbnail);

		// A single secondary click is ignored and not consumed, while a double secondary click
		// makes this the current slide. A primary click loads the slide, and a double primary
		// click also starts playback. Other buttons return without consuming the event.
		thumbnail.setOnMouseClicked((final MouseEvent event) -> {
			if (event.getButton().equals(MouseButton.SECONDARY)) {
				if (event.getClickCount() < 2) return;
				handler.setSlide(this);
			} else if (event.getButton().equals(MouseButton.PRIMARY)) {
				handler.loadSlide(this, true);
				if (event.getClickCount() >= 2) {
					 handler.playSlides(true, false, false);
				}
			} else {
				return;
			}
			event.consume();
		});
	}

	private ImageView snapshotThumbnail() {
		final Bounds bounds = canvas.getLayoutBounds();
		// Before layout the canvas has zero size, so the bundled placeholder image is used instead
		// of an empty snapshot.
		if (bounds.getWidth() != 0 && bounds.getHeight() != 0) {
			final SnapshotParameters spa = new SnapshotParameters();
			final BoundingBox viewBounds = computeViewport();
			spa.setViewport(new Rectangle2D(viewBounds.getMinX(), viewBounds.getMinY(), viewBounds.getWidth(), viewBounds.getHeight()));
			final ImageView iv = new ImageView(canvas.snapshot(spa, null));
			// The thumbnail is displayed at a tenth of the visible viewport, so an 800 by 600
			// viewport gives an 80 by 60 image.
			iv.setFitWidth(viewBounds.getWidth() * 0.1);
			iv.setFitHeight(viewBounds.getHeight() * 0.1);
			return iv;
		} else {
			final Image image = new Image(this.getClass().getResourceAsStream("/img/slide.png"));
			return new ImageView(image);
		}
	}

	/**
	 * Select the slide
	 * @param showBorder true - show the border, and load children; false - clear the border
	 */
	public final void select(boolean showBorder, boolean reloadNode) {
		if (showBorder) {
			scrollPane.setVvalue(slideDto.getVvalue());
			scrollPane.setHvalue(slideDto.getHvalue());
			this.canvas.setTranslateX(slideDto.getTranslateX());
			this.canvas.setTranslateY(slideDto.getTranslateY());
			this.canvas.setScaleX(slideDto.getScaleX());
			this.canvas.setScaleY(slideDto.getScaleY());
			this.canvas.setStyle("-fx-background-color: " + slideDto.getBackgroundColor() + ";");

			// The left border width is zero while the other three sides are 1px.
			setStyle("-fx-border-color: green; -fx-border-width: 1px 1px 1px 0px");
			if (reloadNode && slideDto.getChildren() != null) {
				enabled = false;
				SelectableNode.loadNodes(handler, this.canvas, slideDto);
				enabled = true;

				updateView(false);
			}
		} else {
			// Deselecting only clears the border; the canvas keeps the view state it already has.
			setStyle("");
		}
	}

	/**
	 * Animate from one slide to the next one
	 * @param nextSlide the next slide pane to animate to
	 * @param PlayNow show the preview animation immediately
	 * @return the animation to be played on the time line
	 */
	public final Animation animateTo(SlidePane nextSlide, ScrollPane scrollPane, boolean PlayNow) {
		// enabled stays false until goNext or goPrevious restores it.
		enabled = false;

		canvas.setStyle("-fx-background-color: " + nextSlide.slideDto.getBackgroundColor() + ";");

		// The six values are compared exactly; when all are equal no Timeline is built and null is
		// passed instead.
		if (scrollPane.getVvalue() != nextSlide.slideDto.getVvalue() ||
		    scrollPane.getHvalue() != nextSlide.slideDto.getHvalue() ||
		    canvas.getTranslateX() != nextSlide.slideDto.getTranslateX() ||
		    canvas.getTranslateY() != nextSlide.slideDto.getTranslateY() ||
		    canvas.getScaleX() != nextSlide.slideDto.getScaleX() ||
		    canvas.getScaleY() != nextSlide.slideDto.getScaleY()) {
			final KeyValue kv1 = new KeyValue(scrollPane.vvalueProperty(), nextSlide.slideDto.getVvalue());
			final KeyValue kv2 = new KeyValue(scrollPane.hvalueProperty(), nextSlide.slideDto.getHvalue());
			final KeyValue kv3 = new KeyValue(canvas.translateXProperty(), nextSlide.slideDto.getTranslateX());
			final KeyValue kv4 = new KeyValue(canvas.translateYProperty(), nextSlide.slideDto.getTranslateY());
			final KeyValue kv5 = new KeyValue(canvas.scaleXProperty(), nextSlide.slideDto.getScaleX());
			final KeyValue kv6 = new KeyValue(canvas.scaleYProperty(), nextSlide.slideDto.getScaleY());

			// A single key frame at half a second interpolates all six properties from their
			// current values to the next slide's values.
			final Timeline animation = new Timeline(
					new KeyFrame(Duration.seconds(0.5), kv1, kv2, kv3, kv4, kv5, kv6));
			animation.setCycleCount(1);
			animation.setAutoReverse(false);
			return SelectableNode.playSlideTransition(this, canvas, slideDto, nextSlide.slideDto, animation, nextSlide.slideDto.getSubAnimationTimes(), PlayNow);
		} else {
			return SelectableNode.playSlideTransition(this, canvas, slideDto, nextSlide.slideDto, null, nextSlide.slideDto.getSubAnimationTimes(), PlayNow);
		}
	}

	/**
	 * Apply the animation with the slide state
	 * @param PlayNow show the preview animation immediately
	 * @return the animation to be played on the time line
	 */
	public final Animation applyState(ScrollPane scrollPane, boolean PlayNow) {
		// The properties jump straight to the stored values with no interpolation, unlike
		// animateTo.
		enabled = false;
		scrollPane.setHvalue(slideDto.getHvalue());
		scrollPane.setVvalue(slideDto.getVvalue());
		this.canvas.setTranslateX(slideDto.getTranslateX());
        this.canvas.setTranslateY(slideDto.getTranslateY());
        this.canvas.setScaleX(slideDto.getScaleX());
        this.canvas.setScaleY(slideDto.getScaleY());

		canvas.setStyle("-fx-background-color: " + slideDto.getBackgroundColor() + ";");

		return SelectableNode.playSlideOut(this, canvas, slideDto, PlayNow);
	}

	public final void goNext() {
		// When a pause is set, enabled is restored and the handler is notified only after the
		// PauseTransition finishes; otherwise both happen at once. true signals a forward step.
		if (slideDto.getPauseDuration() > 0) {
			final PauseTransition pauseTransition = new PauseTransition(Duration.seconds(slideDto.getThisPauseDuration()));
			pauseTransition.setOnFinished(event -> {
				enabled = true;
				handler.onStepFinished(true);
			});
			pauseTransition.play();
		} else {
			enabled = true;
			handler.onStepFinished(true);
		}
	}

	/**
	 * Mirrors goNext but passes false to the handler, signalling a backward step.
	 */
	public final void goPrevious() {
		if (slideDto.getPauseDuration() > 0) {
			final PauseTransition pauseTransition = new PauseTransition(Duration.seconds(slideDto.getThisPauseDuration()));
			pauseTransition.setOnFinished(event -> {
				enabled = true;
				handler.onStepFinished(false);
			});
			pauseTransition.play();
		} else {
			enabled = true;
			handler.onStepFinished(false);
		}
	}

	/**
	 * Copies the matching object's state from the previous slide, clears its own animations and
	 * reloads the canvas. With no previous slide or no match there, only the animations are
	 * cleared; if the id is not on this slide, nothing changes.
	 */
	public final void recoverObject(final String objectID) {
		final SlidePane preSlidePane = handler.previousSlide(this);

		// get prev object
		DraggableObjectDto preDraggable = null;
		if (preSlidePane != null) {
			for (final DraggableObjectDto dto : preSlidePane.slideDto.getChildren()) {
				if (objectID.equals(dto.getId())) {
					preDraggable = dto;
					break;
				}
			}
		}

		// get this object
		for (final DraggableObjectDto dto : slideDto.getChildren()) {
			if (objectID.equals(dto.getId())) {
				if (preDraggable != null) {
					dto.recovery(preDraggable);
				}

				// reset the animation relationship to not animate this object
				dto.setThisAnimations(null);
				select(true, true);
				break;
			}
		}
	}

	/**
	 * The key is the previous slide's object and the value is this slide's; either may be null
	 * when there is no previous slide or no object with that id.
	 */
	public final Pair<DraggableObjectDto, DraggableObjectDto> findObjectPair(final String objectID) {
		final SlidePane preSlidePane = handler.previousSlide(this);

		// get prev object
		DraggableObjectDto preDraggable = null;
		if (preSlidePane != null) {
			for (final DraggableObjectDto dto : preSlidePane.slideDto.getChildren()) {
				if (objectID.equals(dto.getId())) {
					preDraggable = dto;
					break;
				}
			}
		}

		// get this object
		DraggableObjectDto thisDraggable = null;
		for (final DraggableObjectDto dto : slideDto.getChildren()) {
			if (objectID.equals(dto.getId())) {
				thisDraggable = dto;
				break;
			}
		}

		return new Pair<>(preDraggable, thisDraggable);
	}

	public final SlideEditorApi getHandler() {
		return handler;
	}

	public final SlideDto getSlideDto() {
		return slideDto;
	}

	public final void setChildren(List<DraggableObjectDto> children) {
		this.slideDto.setChildren(children);
	}

	/**
	 * Returns false both for a null list and for an empty one.
	 */
	public final boolean hasChildren() {
		return slideDto.getChildren() != null && slideDto.getChildren().size() != 0;
	}

	public final int getSubAnimationTimes() {
		return slideDto.getSubAnimationTimes();
	}

	public final void setSubAnimationTimes(final int subAnimationTimes) {
		slideDto.setSubAnimationTimes(subAnimationTimes);
	}

	public final double getDuration() {
		return slideDto.getDuration();
	}

	public final double getDeleteDuration() {
		return slideDto.getDeleteDuration();
	}

	public final double getPauseDuration() {
		return slideDto.getPauseDuration();
	}

	/**
	 * A zero duration falls back to 2000 ms; otherwise seconds are truncated to whole
	 * milliseconds, so 1.2345 gives 1234.
	 */
	public final int getDurationMillis() {
		if (slideDto.getDuration() == 0)
			return 2000;
		else
			return (int) (slideDto.getDuration() * 1000);
	}

	public final void setDuration(double duration) {
		this.slideDto.setDuration(duration);
	}

	public final void setDeleteDuration(double deleteDuration) {
		this.slideDto.setDeleteDuration(deleteDuration);
	}

	public final void setPauseDuration(double pauseDuration) {
		this.slideDto.setPauseDuration(pauseDuration);
	}

	/**
	 * check the file existence in the local root directory
	 * @param load when the file doesn't exist in local, download it from cloud if load is true,
	 *             otherwise only return the file name.
	 * @return the file name, or null when a download was started.
	 */
	public final String resolveVoiceFile(boolean load) {
		if (!load) return slideDto.getVoiceFileName();

		// When load is set, the file is looked up under the application root directory by the
		// stored name.
		final File file = new File(AnimationApplication.getRootDir(), slideDto.getVoiceFileName());
		if (!file.exists()) {
			// The download runs asynchronously and the caller gets null at once; the file exists
			// locally only after this callback writes the response bytes.
			CloudFileClient.getInstance().download(file.getName(), response -> {
				if (response == null) {
					new Toast(bundle.getString("response.fail.null")).show();
				} else if (response.getCode() == ErrorCode.FAIL) {
					new Toast(response.getMessage()).show();
				} else if (response.getCode() == ErrorCode.NOTLOGIN) {
					// A not-logged-in response sends the user back to the home view before showing
					// the message.
					MobileApplication.getInstance().switchView(MobileApplication.HOME_VIEW);
					new Toast(bundle.getString("response.fail.notlogin")).show();
				} else {
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(response.getData());
					} catch (final Exception e) {
						e.printStackTrace();
						new Toast(e.getMessage()).show();
					}
				}
			});

			return null;
		} else {
			return slideDto.getVoiceFileName();
		}
	}

	/**
	 * cache the file name (not download the file)
	 * @param voiceFileName the file name
	 */
	public final void setVoiceFileName(String voiceFileName) {
		this.slideDto.setVoiceFileName(voiceFileName);
	}

	/**
	 * upload a local voice file and set the duration returned by the server
	 * @param voiceFile file name
	 * @param durationSetter to set the duration
	 */
	public final void loadVoiceDuration(final String voiceFile, DurationSetter durationSetter) {
		// The name is stored before the existence check, so a missing local file still records the
		// name but uploads nothing.
		slideDto.setVoiceFileName(voiceFile);
		try {
			final File file = new File(AnimationApplication.getRootDir(), voiceFile);
			if (!file.exists()) {
				return;
			}
			// readAllBytes closes the FileInputStream once it has been read.
			CloudFileClient.getInstance().upload(voiceFile, readAllBytes(new FileInputStream(file)), response -> {
				if (response == null) {
					new Toast(bundle.getString("response.fail.null")).show();
				} else if (response.getCode() == ErrorCode.FAIL) {
					new Toast(response.getMessage()).show();
				} else if (response.getCode() == ErrorCode.NOTLOGIN) {
					MobileApplication.getInstance().switchView(MobileApplication.HOME_VIEW);
					new Toast(bundle.getString("response.fail.notlogin")).show();
				} else {
					new Toast(response.getData()).show();
					try {
						// The response data is shown as a toast and then parsed as a double; data
						// that is not a number leaves the duration unchanged and only prints the
						// stack trace.
						durationSetter.setDuration(Double.parseDouble(response.getData()));
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (final Exception e) {
			new Toast(e.getMessage()).show();
		}
	}

	/**
	 * Note the argument order: vertical first, then horizontal. Both the DTO and the live scroll
	 * pane are updated.
	 */
	public final void setScrollPosition(final double vValue, final double hValue) {
		slideDto.setHvalue(hValue);
		slideDto.setVvalue(vValue);
		scrollPane.setHvalue(hValue);
		scrollPane.setVvalue(vValue);
	}

	/**
	 * Snapshots only the visible viewport, scales it to a height of 180 with the ratio kept, and
	 * encodes it. Any encoding failure yields an empty array.
	 */
	public final byte[] getThumbnailBytes() {
		final SnapshotParameters spa = new SnapshotParameters();
		final BoundingBox viewBounds = computeViewport();
		spa.setViewport(new Rectangle2D(viewBounds.getMinX(), viewBounds.getMinY(), viewBounds.getWidth(), viewBounds.getHeight()));
		final WritableImage writableImage = canvas.snapshot(spa, null);

		if (writableImage != null) {
			try {
				ImageView imvThumbnail = new ImageView(writableImage);
				imvThumbnail.setPreserveRatio(true);
				imvThumbnail.setFitHeight(180);
				final WritableImage thumbImage = imvThumbnail.snapshot(null, null);
				final ImageEncoder encoder = new ImageEncoder(thumbImage, true);
				return encoder.encode();
			} catch (final Exception e) {
				return new byte[]{};
			}
		} else {
			return readAllBytes(this.getClass().getResourceAsStream("/img/slide.png"));
		}
	}

	/**
	 * Read all bytes from an input stream to a byte array.
	 */
	public static byte[] readAllBytes(final InputStream in) {
		// try(in) closes the stream on every path; any exception discards partial data and returns
		// an empty array.
		try (in) {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			final byte[] b = new byte[1024];

			int len;
			while ((len =  in.read(b)) != -1) {
				os.write(b, 0, len);
			}
			return os.toByteArray();
		} catch (final Exception e) {
			return new byte[]{};
		}
	}

	/**
	 * Converts scroll values to a pixel offset into the canvas. Example: content width 2000,
	 * viewport 800, hmin 0, hmax 1 and hvalue 0.5 give (2000 - 800) * 0.5 = 600. Content narrower
	 * than the viewport gives offset 0.
	 */
	private BoundingBox computeViewport() {
		final double hmin = scrollPane.getHmin();
		final double hmax = scrollPane.getHmax();
		final double h = scrollPane.getHvalue();
		final double contentWidth = this.canvas.getLayoutBounds().getWidth();
		final double viewporWidth = scrollPane.getViewportBounds().getWidth();
		final double hoff = Math.max(0, contentWidth - viewporWidth) * (h - hmin) / (hmax - hmin);

		final double vmin = scrollPane.getVmin();
		final double vmax = scrollPane.getVmax();
		final double v = scrollPane.getVvalue();
		final double contentHeight = this.canvas.getLayoutBounds().getHeight();
		final double viewportHeight = scrollPane.getViewportBounds().getHeight();
		final double voff = Math.max(0, contentHeight - viewportHeight) * (v - vmin) / (vmax - vmin);

		return new BoundingBox(hoff, voff, viewporWidth, viewportHeight);
	}

	public final String getBackgroundColor() {
		return slideDto.getBackgroundColor();
	}

	public final void setBackgroundColor(String backgroundColor) {
		slideDto.setBackgroundColor(backgroundColor);
	}

	/**
	 * Built from the stored DTO values, not from the canvas's current scale.
	 */
	public final XYDto getScale() {
		return new XYDto(slideDto.getScaleX(), slideDto.getScaleY());
	}

	public final XYDto getTranslation() {
		return new XYDto(slideDto.getTranslateX(), slideDto.getTranslateY());
	}

	/**
	 * Writes only the DTO; the canvas picks the values up on the next select or applyState.
	 */
	public final void setTransform(final double scaleX, final double scaleY, final double translateX, final double translateY) {
		slideDto.setScaleX(scaleX);
		slideDto.setScaleY(scaleY);
		slideDto.setTranslateX(translateX);
		slideDto.setTranslateY(translateY);
	}
}
