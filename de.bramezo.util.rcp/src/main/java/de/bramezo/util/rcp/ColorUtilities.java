package de.bramezo.util.rcp;

import java.awt.Color;

public class ColorUtilities
{
	/**
	 * Adds the amount to red, green and blue, up to 255; alpha is kept.
	 */
	public static Color brigther(Color color, int amount)
	{
		return new Color(Math.min(255, color.getRed() + amount), Math.min(255, color.getGreen() + amount),
			Math.min(255, color.getBlue() + amount), color.getAlpha());
	}
}
