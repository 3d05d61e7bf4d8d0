/*
 * Runs the application against a CloudServer on a free local port, plus a /web context serving
 * files from a temporary directory, to check slide voice import, recording and re-download, slide
 * thumbnails, and saving and uploading an edited picture. Standard output is teed into a buffer so
 * shown() can tell whether a toast text has been printed. One application instance and editor
 * serve all tests, and each test starts on a freshly added slide. The api.token system property
 * holds the token the application sends; one test blanks it and restores it in a finally block.
 */
package app.slide;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

import api.rest.ApiClient;
import app.media.MediaUtil;
import cloudserver.CloudServer;
import com.jalderel.animation.AnimationApplication;
import com.jalderel.animation.slide.SlidePane;
import com.jalderel.animation.views.PrimaryPresenter;
import com.sun.net.httpserver.HttpServer;

import animation.FreeDrawObject;
import animation.ImageEditDialog;
import com.jalderel.animation.paint.dto.XYDto;

import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.sound.sampled.*;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Pair;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.robot.Motion;
import org.testfx.util.WaitForAsyncUtils;

/** The slide's voice and thumbnail, and the edited picture's upload, against the server stand-in in the running application. */
class SlideMediaTest extends FxRobot {
	/**
	 * Collects everything printed to System.out while the tests run; shown() searches it.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	/**
	 * The real standard output, kept to echo captured text to it and to restore it afterwards.
	 */
	private static final PrintStream STDOUT = System.out;
	private static HttpServer server;
	private static Path cloud, web;
	private static String host;
	private static SlideEditor editor;

	@BeforeAll
	static void start() throws Exception {
		cloud = Files.createTempDirectory("cloud");
		web = Files.createTempDirectory("web");
		server = CloudServer.start(0, cloud);
		server.createContext("/web", ex -> {
			// substring(5) drops the leading "/web/", so a request for /web/song.wav reads
			// song.wav from the web directory.
			final byte[] b = Files.readAllBytes(web.resolve(ex.getRequestURI().getPath().substring(5)));
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		// Points the application's API client at this server before the application is started.
		ApiClient.API_HOST = host + "/api";
		System.setProperty("api.token", "t");
		// Tees output: each write goes to the buffer and to the real stdout, so test logs still
		// show it.
		System.setOut(new PrintStream(OUT, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				STDOUT.write(b, off, len);
			}
		});
		FxToolkit.registerPrimaryStage();
		// Set up once for the whole class, so the editor's slides carry over from one test to the
		// next.
		FxToolkit.setupApplication(AnimationApplication.class);
		editor = PrimaryPresenter.PRIMARY_PRESENTER.getSlideHandler();
	}

	@AfterAll
	static void stop() {
		System.setOut(STDOUT);
		System.clearProperty("api.token");
		server.stop(0);
	}

	@BeforeEach
	void newSlide() {
		// Each test works on a new current slide rather than the one left by the previous test.
		interact(editor::addSlide);
	}

	/** a silent 8 kHz mono WAV of the given number of frames */
	private static void wav(File f, int frames) throws Exception {
		// With 8-bit mono audio one byte is one frame, so a zero-filled array of frames bytes
		// lasts frames / 8000 seconds.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), new AudioFormat(8000, 8, 1, true, false), frames),
				AudioFileFormat.Type.WAVE, f);
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		WaitForAsyncUtils.waitFor(10, SECONDS, c);
	}

	@Test
	void audioOfAWebPageIsFetchedAndImportedAsTheSlideDuration() throws Exception {
		wav(web.resolve("song.wav").toFile(), 12000);
		// findAudioUrl picks the audio src that points at the /web context.
		final String url = MediaUtil.findAudioUrl("<p>x</p><audio controls src=\"" + host + "/web/song.wav\"></audio>");
		final File local = MediaUtil.fetchRemoteFile(url);
		// The download lands in the application root directory under the URL's file name, with
		// identical bytes.
		assertEquals(new File(AnimationApplication.getRootDir(), "song.wav"), local);
		assertArrayEquals(Files.readAllBytes(web.resolve("song.wav")), Files.readAllBytes(local.toPath()));
		interact(() -> editor.importVoice(local));
		// Importing sets the slide duration from the audio length: 12000 frames / 8000 per second
		// = 1.5 seconds.
		waitFor(() -> editor.getSlide().getDuration() == 1.5);
		assertEquals("song.wav", editor.getSlide().resolveVoiceFile(false));
	}

	@Test
	void importWithoutTokenShowsNotLoggedInAndKeepsTheDuration() throws Exception {
		final File f = new File(AnimationApplication.getRootDir(), "nologin.wav");
		wav(f, 8000);
		interact(() -> editor.setDuration(7));
		// With the token blanked the import has to stop at the not-logged-in toast; the finally
		// puts the token back for the other tests.
		System.setProperty("api.token", "");
		try {
			interact(() -> editor.importVoice(f));
			waitFor(() -> shown("尚未登录，请先登录"));
		} finally {
			System.setProperty("api.token", "t");
		}
		assertEquals(7, editor.getSlide().getDuration());
		// The duration set earlier stays at 7 and nothing reaches the server directory.
		assertFalse(Files.exists(cloud.resolve("nologin.wav")));
	}

	@Test
	void heldRecordButtonRecordsTheVoiceAndAMissingVoiceIsDownloaded() throws Exception {
		final SlidePane slide = editor.getSlide();
		clickOn(lookup(".button").match(hasText("设置")).queryButton());
		// After opening 设置, holds the primary button down over 录音 so recording runs for about a
		// second.
		moveTo(lookup(".button").match(hasText("录音")).queryButton()).press(MouseButton.PRIMARY);
		Thread.sleep(1000);
		release(MouseButton.PRIMARY);
		// About a second of holding gives a duration between 0.9 and 3 seconds, leaving room for
		// timing jitter.
		waitFor(() -> slide.getDuration() >= 0.9 && slide.getDuration() < 3);
		final String name = slide.resolveVoiceFile(false);
		assertTrue(name.matches("voice\\d+\\.wav"), name);
		final File local = new File(AnimationApplication.getRootDir(), name);
		final byte[] recorded = Files.readAllBytes(local.toPath());
		// The recording is uploaded: the server copy matches the local file byte for byte.
		assertArrayEquals(recorded, Files.readAllBytes(cloud.resolve(name)));
		// The duration equals the WAV's frame count divided by 16000, so 16000 frames would make
		// 1.0 second.
		assertEquals(slide.getDuration(), AudioSystem.getAudioFileFormat(local).getFrameLength() / 16000.0, 1e-9);

		Files.delete(local.toPath());
		// With the local file gone, resolveVoiceFile(true) returns null at once and the file is
		// then fetched again in the background.
		assertNull(slide.resolveVoiceFile(true));
		waitFor(local::exists);
		waitFor(() -> Arrays.equals(recorded, Files.readAllBytes(local.toPath())));
		// Once the download is done the same name comes back.
		assertEquals(name, slide.resolveVoiceFile(true));
	}

	@Test
	void thumbnailIsAPngOfTheVisiblePartOfTheCanvas() throws Exception {
		final Rectangle red = new Rectangle(10, 10, 300, 300);
		red.setFill(Color.RED);
		final SlidePane slide = editor.getSlide();
		interact(() -> {
			PrimaryPresenter.THE_CANVAS.getChildren().add(red);
			// Scrolls to the top left so the red square, placed at 10,10, is in view.
			editor.scrollTo(0, 0);
		});
		// Thumbnails are taken on the FX thread; asyncFx(...).get() waits for the bytes.
		final byte[] png = WaitForAsyncUtils.asyncFx(slide::getThumbnailBytes).get();
		// The first four bytes must be the PNG signature.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		final BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(180, img.getHeight());
		assertTrue(reds(img) > 0);
		interact(() -> editor.scrollTo(1, 1));
		// Scrolled to the far corner the square is out of view, so the thumbnail holds none of its
		// red.
		assertEquals(0, reds(ImageIO.read(new ByteArrayInputStream(WaitForAsyncUtils.asyncFx(slide::getThumbnailBytes).get()))));
		// Removes the square so later tests on the shared canvas don't see it.
		interact(() -> PrimaryPresenter.THE_CANVAS.getChildren().remove(red));
	}

	@Test
	void imageEditOkSavesThePngWithoutLightBackgroundAndUploadsIt() throws Exception {
		final WritableImage pic = new WritableImage(40, 20);
		// Left half 0xf8 grey, light enough to be stripped; right half opaque black.
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++)
				pic.getPixelWriter().setArgb(x, y, x < 20 ? 0xfff8f8f8 : 0xff000000);
		final CompletableFuture<Optional<Pair<String, XYDto>>> result = new CompletableFuture<>();
		// showAndWait blocks and must run on the FX thread, so the dialog is opened there and its
		// result handed back through the future.
		Platform.runLater(() -> result.complete(new ImageEditDialog(pic).showAndWait()));
		// The dialog's drawing canvas is recognised by having the picture's 40 by 20 size.
		final Predicate<Canvas> outlineCanvas = c -> c.getWidth() == 40 && c.getHeight() == 20;
		waitFor(() -> lookup(outlineCanvas).tryQuery().isPresent());
		final Canvas outline = lookup(outlineCanvas).query();
		final ImageView view = lookup((ImageView v) -> v.getImage() == pic).query();
		for (final String button : List.of("截图", "剪切")) {
			// a straight stroke outlines nothing: the selection is cleared and the picture stays
			moveTo(outline, Pos.TOP_LEFT, new Point2D(5, 10), Motion.DIRECT).press(MouseButton.PRIMARY).moveBy(30, 0).release(MouseButton.PRIMARY);
			// Fires the button directly on the FX thread instead of clicking it.
			interact(lookup(".button").match(hasText(button)).queryButton()::fire);
			assertTrue(lookup((Node n) -> n instanceof FreeDrawObject).tryQuery().isEmpty(), button);
			assertSame(pic, view.getImage());
		}
		clickOn(lookup(".button").match(hasText("确定")).queryButton());
		// The dialog's result carries the saved file name as the pair's key.
		final String name = result.get(10, SECONDS).orElseThrow().getKey();
		final File local = new File(AnimationApplication.getRootDir(), name);
		final BufferedImage png = ImageIO.read(local);
		// The light pixel at 5,10 is now fully transparent, while the black one at 30,10 is
		// unchanged and opaque.
		assertEquals(0, png.getRGB(5, 10) >>> 24);
		assertEquals(0xff000000, png.getRGB(30, 10));
		// The upload's toast contains the file name; by then the server copy has to equal the
		// local PNG.
		waitFor(() -> shown(name));
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(cloud.resolve(name)));
	}

	private static boolean shown(String toast) throws IOException {
		// Decodes the whole buffer as UTF-8 each time, so any earlier print counts too.
		return OUT.toString("UTF-8").contains(toast);
	}

	private static int reds(BufferedImage img) {
		int n = 0;
		// Compares only the RGB bits, so a red pixel matches at any alpha.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xff0000) n++;
		return n;
	}
}
