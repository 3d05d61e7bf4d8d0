package app.media;

import com.jalderel.animation.AnimationApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

/**
 * Helpers for media files: copying into the root folder, finding and fetching audio, images.
 */
public final class MediaUtil {

	/** an audio element: group 1 = attributes, group 2 = content up to the closing tag */
	private static final Pattern AUDIO_TAG = Pattern.compile(
			"<audio\\b([^>]*)>(.*?)(?:</audio\\s*>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** a source element inside an audio element */
	private static final Pattern SOURCE_TAG = Pattern.compile(
			"<source\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	/** src attribute: group 1 double quoted, 2 single quoted, 3 unquoted */
	private static final Pattern SRC_ATTR = Pattern.compile(
			"(?:^|\\s)src\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>\"']+))", Pattern.CASE_INSENSITIVE);
	/** an http(s) link whose path ends in .mp3 or .wav, query allowed */
	private static final Pattern AUDIO_LINK = Pattern.compile(
			"https?://[^\\s\"'<>?#]+?\\.(?:mp3|wav)(?=$|[?#\\s\"'<>),;])(?:\\?[^\\s\"'<>#()]*)?",
			Pattern.CASE_INSENSITIVE);

	/** channel value (0-1) from which a pixel counts as near-white */
	private static final double LIGHT_THRESHOLD = 0.9;

	private MediaUtil() {
	}

	/**
	 * Copy a file into the root folder under the same name.
	 * @return the copy (or the file itself when it already is there), null on failure
	 */
	public static File copyToRootDir(File f) {
		if (f == null || !f.isFile()) {
			return null;
		}
		try {
			final File target = new File(AnimationApplication.getRootDir(), f.getName());
			// A file chosen from the root folder itself is returned as is, with no copy.
			if (target.exists() && Files.isSameFile(f.toPath(), target.toPath())) {
				return target;
			}
			// A different file of the same name in the root folder is overwritten.
			Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return target;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Find the first audio URL in a text: the src of an audio element (or of a source
	 * element inside it), else the first http(s) link ending in .mp3 or .wav.
	 * @return the URL, or null when there is none
	 */
	public static String findAudioUrl(String text) {
		if (text == null) {
			return null;
		}
		final Matcher audio = AUDIO_TAG.matcher(text);
		// Audio elements are tried in order. Within one, its own src comes before any nested
		// source element.
		while (audio.find()) {
			String src = srcOf(audio.group(1));
			if (src != null) {
				return src;
			}
			final Matcher source = SOURCE_TAG.matcher(audio.group(2));
			while (source.find()) {
				src = srcOf(source.group(1));
				if (src != null) {
					return src;
				}
			}
		}
		// Bare links are a fallback, used only when no audio element has a non-blank src.
		final Matcher link = AUDIO_LINK.matcher(text);
		if (link.find()) {
			return unescape(link.group());
		}
		return null;
	}

	/** the non-blank src value of a tag's attributes, or null */
	private static String srcOf(String attributes) {
		final Matcher m = SRC_ATTR.matcher(attributes);
		if (!m.find()) {
			return null;
		}
		// The alternation lets only one group match; group 3 needs at least one character, so
		// value is not null.
		String value = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
		value = unescape(value.trim());
		return value.isEmpty() ? null : value;
	}

	private static String unescape(String s) {
		return s.replace("&amp;", "&");
	}

	/**
	 * Download a URL into the root folder, named after the URL's last path segment.
	 * @return the downloaded file, or null on failure
	 */
	public static File fetchRemoteFile(String url) {
		try {
			final URL u = new URL(url);
			final String path = u.getPath();
			// getPath leaves out the query, so a path "/a/b.mp3" with "?x=1" still saves as
			// "b.mp3". An existing file of that name is replaced.
			final File target = new File(AnimationApplication.getRootDir(), path.substring(path.lastIndexOf('/') + 1));
			try (InputStream in = u.openStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return target;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return a copy of the image where near-white pixels (red, green and blue all at least 0.9)
	 *         are fully transparent
	 */
	public static WritableImage stripLightPixels(WritableImage img) {
		if (img == null) {
			return null;
		}
		// Sizes are truncated to whole pixels.
		final int width = (int) img.getWidth();
		final int height = (int) img.getHeight();
		final WritableImage result = new WritableImage(width, height);
		final PixelReader reader = img.getPixelReader();
		final PixelWriter writer = result.getPixelWriter();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int argb = reader.getArgb(x, y);
				// Red is bits 16-23, green 8-15 and blue 0-7. Alpha is not tested: 0xE6 is
				// 230/255, about 0.902, and clears; 0xE5 is about 0.898 and stays.
				final boolean light = channel(argb >> 16) >= LIGHT_THRESHOLD
						&& channel(argb >> 8) >= LIGHT_THRESHOLD
						&& channel(argb) >= LIGHT_THRESHOLD;
				// 0 is fully transparent; other pixels are copied unchanged.
				writer.setArgb(x, y, light ? 0 : argb);
			}
		}
		return result;
	}

	private static double channel(int shifted) {
		return (shifted & 0xff) / 255.0;
	}

	/**
	 * Save an image as PNG.
	 */
	public static void saveImage(Image image, File file) {
		try {
			// TYPE_INT_ARGB keeps the alpha channel in the PNG.
			final BufferedImage buffer = new BufferedImage((int) image.getWidth(), (int) image.getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			ImageIO.write(SwingFXUtils.fromFXImage(image, buffer), "png", file);
		} catch (final IOException e) {
			// Write failures reach the caller unchecked, as UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}
}
