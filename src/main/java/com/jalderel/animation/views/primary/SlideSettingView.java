/*
 * Builds a right-side popup menu of slide controls and forwards each user action to the slide
 * editor obtained from the presenter. The constructor creates every button, dialog handler and
 * numeric input at once, stacks them in one vertical box and wraps that box in the popup. Most
 * actions then hide the "SlideSetting" layer through the presenter's application. Audio can be
 * picked from a local file on desktop, or lifted from a web page shown in a dialog, and then
 * copied or fetched into a local file before it goes to the editor as slide voice or background
 * music. The handlers and the popup's showing callback read the presenter and slide handler
 * fields, so setPresenter must run before the popup is shown or any control is used.
 */
package com.jalderel.animation.views.primary;

import app.media.I18n;
import app.media.MediaUtil;
import app.slide.SlideEditorApi;
import app.web.NoDocumentException;

import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.views.PrimaryPresenter;
import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.WKWebViewService;
import com.gluonhq.charm.glisten.control.Dialog;
import com.gluonhq.charm.glisten.control.ProgressBar;
import com.gluonhq.charm.glisten.control.Toast;
import com.gluonhq.charm.glisten.layout.layer.SidePopupView;
import com.gluonhq.charm.glisten.visual.MaterialDesignIcon;
import com.sun.webkit.dom.HTMLElementImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no UI state in fields beyond the wiring below; every node is a local captured by the
 * lambdas created in the constructor.
 */
public final class SlideSettingView {
	/**
	 * Set only by setPresenter and null until then, so a handler that hides the layer would throw
	 * a NullPointerException if fired earlier.
	 */
	private PrimaryPresenter presenter;
	/**
	 * Cached from the presenter once in setPresenter and used by every action and by the popup's
	 * showing callback; a later change of the presenter's handler is not seen here.
	 */
	private SlideEditorApi slideHandler;
	/**
	 * Built once at the end of the constructor and handed out unchanged by getPopup.
	 */
	private final SidePopupView popup;
	private ResourceBundle bundle;

	/**
	 * The final VBox lists its children top to bottom in the order they are passed, from the play
	 * button down to the sub-animation row.
	 */
	public SlideSettingView() {
		// Loaded first because every localized button label and toast message below reads from
		// this bundle.
		bundle = I18n.getBundle();
		// play video
		Image playSlideButtonImg = new Image(getClass().getResourceAsStream("/img/HSV.png"));
		// Every menu icon is scaled to the same 32 by 32 box so the buttons line up in the narrow
		// column.
		ImageView playSlideButtonIV = new ImageView(playSlideButtonImg);
		playSlideButtonIV.setFitWidth(32);
		playSlideButtonIV.setFitHeight(32);
		Button playSlideButton = new Button(bundle.getString("button.playSlide.text"));
		// Mnemonic parsing is off so an underscore in a localized label is shown as is rather than
		// taken as a shortcut marker.
		playSlideButton.setMnemonicParsing(false);
		playSlideButton.setGraphic(playSlideButtonIV);
		// Playback is started before the menu is hidden. All three boolean arguments are passed as
		// true.
		playSlideButton.setOnAction((e) -> {
			// start play
			slideHandler.playSlides(true, true, true);
			// hide menu
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// stop play
		Image stopPlayButtonImg = new Image(getClass().getResourceAsStream("/img/Stop.png"));
		ImageView stopPlayButtonIV = new ImageView(stopPlayButtonImg);
		stopPlayButtonIV.setFitWidth(32);
		stopPlayButtonIV.setFitHeight(32);
		Button stopPlayButton = new Button(bundle.getString("button.stopPlay.text"));
		stopPlayButton.setMnemonicParsing(false);
		stopPlayButton.setGraphic(stopPlayButtonIV);
		stopPlayButton.setOnAction((e) -> {
			// stop play
			slideHandler.stopPlaying();
			// hide menu
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// add slide
		Image addSlideButtonImg = new Image(getClass().getResourceAsStream("/img/Add.png"));
		ImageView addSlideButtonIV = new ImageView(addSlideButtonImg);
		addSlideButtonIV.setFitWidth(32);
		addSlideButtonIV.setFitHeight(32);
		Button addSlideButton = new Button(bundle.getString("button.adddSlideButton.text"));
		addSlideButton.setMnemonicParsing(false);
		addSlideButton.setGraphic(addSlideButtonIV);
		// Unlike play, stop and delete, this action hides the menu before changing the editor,
		// then shows a fixed toast message once the slide is added.
		addSlideButton.setOnAction((e) -> {
			// hide menu
			presenter.getPPApp().hideLayer("SlideSetting");
			// add slide
			slideHandler.addSlide();
			new Toast("添加成功，并将上一动作的图像带入新动作，\n移动或变化图像可以形成动画。\n清空原图像，请点击最下方新增的动作页").show();
		});
		// delete slide
		Image deleteSlideButtonImg = new Image(getClass().getResourceAsStream("/img/Delete32.png"));
		ImageView deleteSlideButtonIV = new ImageView(deleteSlideButtonImg);
		deleteSlideButtonIV.setFitWidth(32);
		deleteSlideButtonIV.setFitHeight(32);
		Button deleteSlideButton = new Button(bundle.getString("button.deleteSlideButton.text"));
		deleteSlideButton.setMnemonicParsing(false);
		deleteSlideButton.setGraphic(deleteSlideButtonIV);
		deleteSlideButton.setOnAction((e) -> {
			// delete the current slide
			slideHandler.deleteSlide();
			// hide menu
			presenter.getPPApp().hideLayer("SlideSetting");
		});

		// record voice
		Image recordVoiceButtonImg = new Image(getClass().getResourceAsStream("/img/Recoder.png"));
		ImageView recordVoiceButtonIV = new ImageView(recordVoiceButtonImg);
		recordVoiceButtonIV.setFitWidth(32);
		recordVoiceButtonIV.setFitHeight(32);
		Button recordVoiceButton = new Button(bundle.getString("button.recordVoiceButton.text"));
		recordVoiceButton.setMnemonicParsing(false);
		recordVoiceButton.setGraphic(recordVoiceButtonIV);
		// Recording follows the pressed state instead of an action event: pressing sets the
		// property to true and starts recording, releasing sets it to false and stops it, so the
		// user holds the button for as long as they record.
		recordVoiceButton.pressedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {// press the button to start record
				slideHandler.startRecording();
			} else// release to stop record
			{
				// The menu is hidden only after recording stops, never on press, so the button
				// stays in place while it is held.
				slideHandler.stopRecording();
				// hide menu
				presenter.getPPApp().hideLayer("SlideSetting");
			}
		});
		// import sound file
		Image soundButtonImg = new Image(getClass().getResourceAsStream("/img/Sound.png"));
		ImageView soundButtonIV = new ImageView(soundButtonImg);
		soundButtonIV.setFitWidth(32);
		soundButtonIV.setFitHeight(32);
		Button soundButton = new Button(bundle.getString("button.soundButton.text"));
		soundButton.setMnemonicParsing(false);
		soundButton.setGraphic(soundButtonIV);
		// Hides the menu, then builds a dialog whose buttons are added in order: local file
		// (desktop only), web pick, and close. The handler waits in showAndWait until one of them
		// hides the dialog; the picked sound becomes the slide's voice.
		soundButton.setOnAction((e) -> {
			presenter.getPPApp().hideLayer("SlideSetting");

			final Dialog dialog = new Dialog(true);
			if (Platform.isDesktop()) {
				Button fileChoose = new Button(bundle.getString("dialog.audioselect.fromlocal"));
				fileChoose.setOnAction((c) -> {
					FileChooser chooser = new FileChooser();
					chooser.setTitle(bundle.getString("dialog.imageselect.title"));
					// The chooser starts in the application's root directory and offers only .wav
					// and .mp3 files.
					File defaultDirectory = new File(AnimationApplication.getRootDir().getAbsolutePath());
					chooser.setInitialDirectory(defaultDirectory);
					chooser.getExtensionFilters()
							.addAll(new FileChooser.ExtensionFilter("Sound Files", "*.wav", "*.mp3"));
					File selectedFile = chooser.showOpenDialog(null);
					if (selectedFile != null) {
						// The chosen file is copied into the root directory first, and import is
						// skipped when the copy returns null. Cancelling the chooser skips both
						// steps, yet the dialog is hidden in every case.
						File localfile = MediaUtil.copyToRootDir(selectedFile);
						if (localfile != null)
							slideHandler.importVoice(localfile);
					}
					dialog.hide();
				});
				dialog.getButtons().add(fileChoose);
			}
			Button webChoose = new Button(bundle.getString("dialog.audioselect.fromweb"));
			dialog.getButtons().add(webChoose);
			StackPane root = new StackPane();
			// On iOS the page is shown through the native web view service instead of a JavaFX
			// WebView. When that service is absent, the dialog gets no content and the web button
			// gets no action.
			if (Platform.isIOS()) {
				Optional<WKWebViewService> wkwebviewOpt = Services.get(WKWebViewService.class);
				if (wkwebviewOpt.isPresent()) {
					final WKWebViewService wkwebview = wkwebviewOpt.get();
					final Parent parent = wkwebview.openWebview("http://www.yisell.com");
					root.getChildren().add(parent);
					dialog.setContent(root);
					// The service returns the page markup as text, and the audio link is searched
					// for in that text rather than in a DOM.
					webChoose.setOnAction((c) -> {
						String content = wkwebview.getContent();
						String audiosrc = MediaUtil.findAudioUrl(content);
						// A null or whitespace-only result leaves the dialog open with a not-found
						// toast, so the user can browse to another page and try again.
						if (audiosrc == null || audiosrc.trim().equals("")) {
							new Toast(bundle.getString("dialog.audioselect.notfound")).show();
							return;
						}
						// A null download result skips the import but still closes the dialog.
						File file = MediaUtil.fetchRemoteFile(audiosrc);
						if (file != null)
							slideHandler.importVoice(file);
						dialog.hide();
					});
				} else {
					System.out.println("No WKWebViewService available");
				}
			} else {
				// The progress bar sits on top of the web view in the stack pane and follows the
				// page load progress through the binding. It is hidden once loading succeeds; on
				// any other end state it stays visible.
				ProgressBar progress = new ProgressBar();
				// provide a simple hyperlink browser
				WebView webView = new WebView();
				webView.getEngine().load("http://www.yisell.com");
				root.getChildren().addAll(webView, progress);
				dialog.setContent(root);
				progress.progressProperty().bind(webView.getEngine().getLoadWorker().progressProperty());
				webView.getEngine().getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
					if (newState == Worker.State.SUCCEEDED) {
						progress.setVisible(false);
					}
				});
				// Reads the audio source of the page shown now. While the DOM is searched,
				// standard error is redirected into an in-memory buffer; if the engine has no
				// document, the text captured in that buffer is searched for an audio URL instead.
				webChoose.setOnAction((c) -> {
					String audiosrc = null;
					PrintStream old = System.err;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream stream = new PrintStream(baos);
					System.setErr(stream);
					try {
						// Throwing here jumps straight to the catch branch, which is the only path
						// that parses the captured error text.
						if (webView.getEngine().getDocument() == null) {
							throw new NoDocumentException();
						}
						NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("audio");
						// Takes the src of the first audio element whose src is not blank. For
						// example, with three audio tags whose src values are empty, "a.mp3" and
						// "b.mp3", the loop stops at the second tag and yields "a.mp3". The cast
						// needs the engine's nodes to be WebKit HTML elements.
						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = nodeList.item(i);
							audiosrc = ((HTMLElementImpl) node).getAttribute("src");
							if (audiosrc != null && !audiosrc.trim().equals("")) {
								break;
							}
						}
					} catch (NoDocumentException ex) {
						// Flushes the redirected stream so everything printed so far is in the
						// buffer before it is turned into text.
						System.err.flush();
						String errorOutput = baos.toString();
						audiosrc = MediaUtil.findAudioUrl(errorOutput);
					} finally {
						try {
							baos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Restored in finally so standard error is put back even if the DOM search
						// throws something else; otherwise later error output would keep going
						// into this buffer.
						System.setErr(old);
					}
					// Null, empty or whitespace-only results keep the dialog open and show the
					// not-found toast. This also covers a page with no audio element, where the
					// variable stays null, and one whose last scanned src was blank.
					if (audiosrc == null || audiosrc.trim().equals("")) {
						new Toast(bundle.getString("dialog.audioselect.notfound")).show();
						return;
					}

					// load a simple content in place of the page
					webView.getEngine().loadContent("<b>hello</b>");
					// The page is replaced before the download. A null download skips the import,
					// but the dialog still closes.
					File file = MediaUtil.fetchRemoteFile(audiosrc);
					if (file != null)
						slideHandler.importVoice(file);
					dialog.hide();
				});
			}
			Button close = new Button(bundle.getString("dialog.close"));
			close.setOnAction((g) -> dialog.hide());
			dialog.getButtons().add(close);
			// showAndWait keeps this handler waiting until a button hides the dialog.
			dialog.showAndWait();
		});

		// background music
		Image bgMusicButtonImg = new Image(getClass().getResourceAsStream("/img/music.png"));
		ImageView bgMusicButtonIV = new ImageView(bgMusicButtonImg);
		bgMusicButtonIV.setFitWidth(32);
		bgMusicButtonIV.setFitHeight(32);
		Button bgMusicButton = new Button("背景音乐");
		bgMusicButton.setMnemonicParsing(false);
		bgMusicButton.setGraphic(bgMusicButtonIV);
		// Same dialog flow as the sound button, with the same desktop, iOS and WebView branches,
		// but every picked file goes to setBackgroundMusic instead of importVoice.
		bgMusicButton.setOnAction((e) -> {
			presenter.getPPApp().hideLayer("SlideSetting");

			final Dialog dialog = new Dialog(true);
			if (Platform.isDesktop()) {
				Button fileChoose = new Button(bundle.getString("dialog.audioselect.fromlocal"));
				fileChoose.setOnAction((c) -> {
					FileChooser chooser = new FileChooser();
					chooser.setTitle(bundle.getString("dialog.imageselect.title"));
					File defaultDirectory = new File(AnimationApplication.getRootDir().getAbsolutePath());
					chooser.setInitialDirectory(defaultDirectory);
					chooser.getExtensionFilters()
							.addAll(new FileChooser.ExtensionFilter("Sound Files", "*.wav", "*.mp3"));
					File selectedFile = chooser.showOpenDialog(null);
					if (selectedFile != null) {
						File localfile = MediaUtil.copyToRootDir(selectedFile);
						if (localfile != null)
							slideHandler.setBackgroundMusic(localfile);
					}
					dialog.hide();
				});
				dialog.getButtons().add(fileChoose);
			}
			Button webChoose = new Button(bundle.getString("dialog.audioselect.fromweb"));
			dialog.getButtons().add(webChoose);
			StackPane root = new StackPane();
			if (Platform.isIOS()) {
				Optional<WKWebViewService> wkwebviewOpt = Services.get(WKWebViewService.class);
				if (wkwebviewOpt.isPresent()) {
					final WKWebViewService wkwebview = wkwebviewOpt.get();
					final Parent parent = wkwebview.openWebview("http://www.yisell.com");
					root.getChildren().add(parent);
					dialog.setContent(root);
					webChoose.setOnAction((c) -> {
						String content = wkwebview.getContent();
						String audiosrc = MediaUtil.findAudioUrl(content);
						if (audiosrc == null || audiosrc.trim().equals("")) {
							new Toast(bundle.getString("dialog.audioselect.notfound")).show();
							return;
						}
						File file = MediaUtil.fetchRemoteFile(audiosrc);
						if (file != null)
							slideHandler.setBackgroundMusic(file);
						dialog.hide();
					});
				} else {
					System.out.println("No WKWebViewService available");
				}
			} else {
				ProgressBar progress = new ProgressBar();
				// provide a simple hyperlink browser
				WebView webView = new WebView();
				webView.getEngine().load("http://www.yisell.com");
				root.getChildren().addAll(webView, progress);
				dialog.setContent(root);
				progress.progressProperty().bind(webView.getEngine().getLoadWorker().progressProperty());
				webView.getEngine().getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
					if (newState == Worker.State.SUCCEEDED) {
						progress.setVisible(false);
					}
				});
				// Same DOM search and error-stream capture as the sound dialog; the file it finds
				// becomes background music.
				webChoose.setOnAction((c) -> {
					String audiosrc = null;
					PrintStream old = System.err;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream stream = new PrintStream(baos);
					System.setErr(stream);
					try {
						if (webView.getEngine().getDocument() == null) {
							throw new NoDocumentException();
						}
						NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("audio");
						for (int i = 0; i < nodeList.getLength(); i++) {
							Node node = nodeList.item(i);
							audiosrc = ((HTMLElementImpl) node).getAttribute("src");
							if (audiosrc != null && !audiosrc.trim().equals("")) {
								break;
							}
						}
					} catch (NoDocumentException ex) {
						System.err.flush();
						String errorOutput = baos.toString();
						audiosrc = MediaUtil.findAudioUrl(errorOutput);
					} finally {
						try {
							baos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						System.setErr(old);
					}
					if (audiosrc == null || audiosrc.trim().equals("")) {
						new Toast(bundle.getString("dialog.audioselect.notfound")).show();
						return;
					}

					// load a simple content in place of the page
					webView.getEngine().loadContent("<b>hello</b>");
					File file = MediaUtil.fetchRemoteFile(audiosrc);
					if (file != null)
						slideHandler.setBackgroundMusic(file);
					dialog.hide();
				});
			}
			Button close = new Button(bundle.getString("dialog.close"));
			close.setOnAction((f) -> dialog.hide());
			dialog.getButtons().add(close);
			dialog.showAndWait();
		});

		// Each of the four numeric rows is a label, a 30-pixel text field and a done button that
		// parses the field and passes the value to the editor. The default texts are replaced from
		// the current slide whenever the popup is shown.
		Label durationLable = new Label("动画(秒)");
		TextField durationText = new TextField("2");
		durationText.setPrefWidth(30);
		durationText.setMaxWidth(30);
		Button durationButton = MaterialDesignIcon.DONE.button();
		durationButton.setOnAction(e -> {
			try {
				double duration = Double.parseDouble(durationText.getText());
				// Zero and negative values go to the same catch as unparsable text, so "abc", ""
				// and "-1" all show the error toast, while "1.5" reaches setDuration as 1.5.
				if (duration <= 0)
					throw new NumberFormatException();
				slideHandler.setDuration(duration);
			} catch (NumberFormatException error) {
				new Toast(bundle.getString("button.changeDuration.error")).show();
			}
			// The event is consumed whether or not the value was accepted.
			e.consume();
		});

		// group the duration controls together horizontally
		HBox hDuration = new HBox(durationLable, durationText, durationButton);

		Label pauseDurationLable = new Label("停留(秒)");
		TextField pauseDurationText = new TextField("2");
		pauseDurationText.setPrefWidth(30);
		pauseDurationText.setMaxWidth(30);
		Button pauseDurationButton = MaterialDesignIcon.DONE.button();
		// Pause duration follows the same rule: only a value that parses as a double and is above
		// zero reaches the editor.
		pauseDurationButton.setOnAction(e -> {
			try {
				double duration = Double.parseDouble(pauseDurationText.getText());
				if (duration <= 0)
					throw new NumberFormatException();
				slideHandler.setPauseDuration(duration);
			} catch (NumberFormatException error) {
				new Toast(bundle.getString("button.changeDuration.error")).show();
			}
			e.consume();
		});
		HBox hpauseDuration = new HBox(pauseDurationLable, pauseDurationText, pauseDurationButton);

		Label deleteDurationLable = new Label("过场(秒)");
		TextField deleteDurationText = new TextField("2");
		deleteDurationText.setPrefWidth(30);
		deleteDurationText.setMaxWidth(30);
		Button deleteDurationButton = MaterialDesignIcon.DONE.button();
		// Same parse-and-check rule, applied to the value passed to setDeleteDuration.
		deleteDurationButton.setOnAction(e -> {
			try {
				double duration = Double.parseDouble(deleteDurationText.getText());
				if (duration <= 0)
					throw new NumberFormatException();
				slideHandler.setDeleteDuration(duration);
			} catch (NumberFormatException error) {
				new Toast(bundle.getString("button.changeDuration.error")).show();
			}
			e.consume();
		});

		HBox hDeleteDuration = new HBox(deleteDurationLable, deleteDurationText, deleteDurationButton);

		Label subAnimationTimesLable = new Label("子动画(次)");
		TextField subAnimationTimesText = new TextField("1");
		subAnimationTimesText.setPrefWidth(30);
		subAnimationTimesText.setMaxWidth(30);
		Button subAnimationTimesButton = MaterialDesignIcon.DONE.button();
		subAnimationTimesButton.setOnAction(e -> {
			try {
				// Must parse as a whole number above zero: "3" is accepted, while "1.5", "0" or
				// "-2" show the error toast.
				int times = Integer.parseInt(subAnimationTimesText.getText());
				if (times <= 0)
					throw new NumberFormatException();
				slideHandler.setSubAnimationTimes(times);
			} catch (NumberFormatException error) {
				new Toast(bundle.getString("button.changeSubAnimationTimes.error")).show();
			}
			e.consume();
		});
		HBox hSubAnimationTimes = new HBox(subAnimationTimesLable, subAnimationTimesText, subAnimationTimesButton);

		// content of side popup
		VBox vBox = new VBox(playSlideButton, stopPlayButton, addSlideButton, deleteSlideButton, recordVoiceButton,
				soundButton, bgMusicButton, hDuration, hpauseDuration, hDeleteDuration, hSubAnimationTimes);
		// The column is top-aligned, with 10-pixel padding and spacing and a preferred width of
		// 148 pixels.
		vBox.setAlignment(Pos.TOP_CENTER);
		vBox.setStyle("-fx-background-color: #6A5ACD");
		vBox.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		vBox.setSpacing(10.0);
		vBox.setPrefWidth(148.0);
		vBox.setPrefHeight(100.0);

		// The popup slides in from the right edge.
		popup = new SidePopupView(vBox, Side.RIGHT, Boolean.TRUE);
		// Refreshes all four fields from the editor's current slide each time the popup opens, so
		// they show the slide's stored values. Text typed but not confirmed with its done button
		// is overwritten on reopen.
		popup.setOnShowing(e -> {
			durationText.setText(slideHandler.getSlide().getDuration() + "");
			deleteDurationText.setText(slideHandler.getSlide().getDeleteDuration() + "");
			pauseDurationText.setText(slideHandler.getSlide().getPauseDuration() + "");
			subAnimationTimesText.setText(slideHandler.getSlide().getSubAnimationTimes() + "");
		});
	}

	/**
	 * Must be called before the popup is shown or any of its controls is used, since the handlers
	 * and the showing callback read the two fields set here.
	 */
	public final void setPresenter(final PrimaryPresenter presenter) {
		this.presenter = presenter;
		this.slideHandler = presenter.getSlideHandler();
	}

	public final SidePopupView getPopup() {
		return popup;
	}

}
