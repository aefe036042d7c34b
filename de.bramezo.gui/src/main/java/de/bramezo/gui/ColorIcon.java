/*
 * Paints a solid rectangle of one color and gives Swing its fixed size; the color and both
 * dimensions are set once in the constructor.
 */
package de.bramezo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon filled with one color.
 */
public class ColorIcon implements Icon
{
	private Color color;
	private int width;
	private int height;

	public ColorIcon(Color color, int width, int height)
	{
		this.color = color;
		this.width = width;
		this.height = height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(color);
		// Covers exactly the reported width and height, starting at the given corner.
		g.fillRect(x, y, width, height);
	}

	@Override
	public int getIconWidth()
	{
		return width;
	}

	@Override
	public int getIconHeight()
	{
		return height;
	}
}
