package com.jalderel.animation;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;

/**
 * Encodes a JavaFX image as PNG bytes.
 */
public final class ImageEncoder {

	/** the image to encode */
	private final WritableImage image;
	/** keep the alpha channel (ARGB), otherwise RGB */
	private final boolean alpha;

	public ImageEncoder(WritableImage image, boolean alpha) {
		this.image = image;
		this.alpha = alpha;
	}

	/**
	 * @return the PNG bytes of the image
	 * @throws IOException when the image cannot be encoded
	 */
	public byte[] encode() throws IOException {
		final int width = (int) image.getWidth();
		final int height = (int) image.getHeight();
		final BufferedImage argb = SwingFXUtils.fromFXImage(image,
				new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
		if (argb == null) {
			throw new IOException("image has no readable pixels");
		}
		BufferedImage output = argb;
		if (!alpha) {
			output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			final Graphics2D g = output.createGraphics();
			try {
				g.drawImage(argb, 0, 0, null);
			} finally {
				g.dispose();
			}
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(output, "png", out)) {
			throw new IOException("no PNG writer available");
		}
		return out.toByteArray();
	}
}
