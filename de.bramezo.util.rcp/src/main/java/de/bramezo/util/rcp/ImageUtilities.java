package de.bramezo.util.rcp;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageUtilities
{
	/**
	 * Scales the image to fit into width x height, keeping its proportions.
	 * 
	 * @param interpolation an AffineTransformOp type, e.g. AffineTransformOp.TYPE_BICUBIC
	 */
	public static BufferedImage scaleImage(BufferedImage image, int width, int height, int interpolation)
	{
		double f = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = Math.max(1, (int) Math.round(image.getWidth() * f));
		int h = Math.max(1, (int) Math.round(image.getHeight() * f));
		AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(f, f), interpolation);
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, op, 0, 0);
		g.dispose();
		return result;
	}

	/**
	 * Rotates clockwise by the degrees; the result is just large enough to hold the turned image.
	 */
	public static BufferedImage rotateImage(BufferedImage image, int degrees)
	{
		double rad = Math.toRadians(degrees);
		double sin = Math.abs(Math.sin(rad));
		double cos = Math.abs(Math.cos(rad));
		int w = image.getWidth();
		int h = image.getHeight();
		int nw = (int) Math.round(w * cos + h * sin);
		int nh = (int) Math.round(w * sin + h * cos);
		BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		AffineTransform at = new AffineTransform();
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(rad);
		at.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, at, null);
		g.dispose();
		return result;
	}
}
