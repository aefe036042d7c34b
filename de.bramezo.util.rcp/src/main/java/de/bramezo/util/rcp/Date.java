package de.bramezo.util.rcp;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A day given as "dd.mm.yyyy".
 */
public class Date
{
	private final java.util.Date date;

	/**
	 * @throws IllegalArgumentException when the text is no such date
	 */
	public Date(String text)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		try
		{
			date = format.parse(text);
		}
		catch(ParseException ex)
		{
			throw new IllegalArgumentException("No date: " + text, ex);
		}
	}

	public java.util.Date getDate()
	{
		return date;
	}
}
