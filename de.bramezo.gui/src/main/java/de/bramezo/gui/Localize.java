package de.bramezo.gui;

import de.bramezo.util.Localizer;

/**
 * Texts of the gui library, read from /localization/de.bramezo.gui.
 */
public class Localize
{
	public static String getString(String key)
	{
		return Localizer.getInstance("/localization/de.bramezo.gui").getString(key);
	}
}
