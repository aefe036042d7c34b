package de.bramezo.gui;

import javax.swing.JButton;

/**
 * Tab button of a docked panel; its text is the panel's title.
 */
public class DockableTabButton extends JButton
{
	public DockableTabButton(String title)
	{
		super(title);
	}
}
