/*
 * Checks two MediaUtil helpers: which audio URL findAudioUrl picks out of HTML text, and which
 * pixels stripLightPixels turns fully transparent.
 */
package app.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javafx.scene.image.WritableImage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

class MediaUtilTest {

	@Test
	void findAudioUrlTakesAudioSrcThenSourceSrcThenABareLink() {
		// An audio element's src wins over a bare audio link that appears earlier in the text.
		assertEquals("http://a/x.mp3", MediaUtil.findAudioUrl("see http://b/y.wav <audio controls src=\"http://a/x.mp3\"></audio>"));
		// Tag names match in any case, a nested source src is used, and &amp; is unescaped to &.
		assertEquals("http://a/s.ogg?k=1&v=2", MediaUtil.findAudioUrl("<AUDIO controls>\n<source type='audio/ogg' src='http://a/s.ogg?k=1&amp;v=2'></AUDIO>"));
		// An empty audio element falls through to a link ending in an audio extension, matched in
		// any case.
		assertEquals("https://c/z.MP3?q=1&r=2", MediaUtil.findAudioUrl("<audio></audio><a href=\"https://c/z.MP3?q=1&amp;r=2\">play</a> http://d/w.wav"));
		// An empty src and a link to a non-audio page yield null, even though the link text says
		// mp3.
		assertNull(MediaUtil.findAudioUrl("<audio src=\"\"></audio><a href=\"http://c/page.html\">mp3</a>"));
	}

	@Test
	void stripLightPixelsClearsOnlyPixelsLightInAllChannels() throws Exception {
		// WritableImage needs the JavaFX toolkit running.
		FxToolkit.registerPrimaryStage();
		final int[] in = { 0xffffffff, 0xffe6e6e6, 0xffe5e5e5, 0xffffff00, 0xff202020 };
		final WritableImage img = new WritableImage(in.length, 1);
		for (int x = 0; x < in.length; x++) {
			img.getPixelWriter().setArgb(x, 0, in[x]);
		}
		final WritableImage out = MediaUtil.stripLightPixels(img);
		// 0xe6 in every channel counts as light and becomes 0 while 0xe5 stays; yellow is kept
		// because its blue channel is 0.
		final int[] expected = { 0, 0, 0xffe5e5e5, 0xffffff00, 0xff202020 };
		for (int x = 0; x < in.length; x++) {
			assertEquals(expected[x], out.getPixelReader().getArgb(x, 0), "pixel " + x);
		}
	}
}
