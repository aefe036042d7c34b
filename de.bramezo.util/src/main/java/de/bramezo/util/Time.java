package de.bramezo.util;

/**
 * A time of day in hours and minutes.
 */
public class Time
{
	private final int hour;
	private final int min;

	/**
	 * @param time "hh:mm"
	 * @throws IllegalArgumentException when the text is no valid time
	 */
	public Time(String time)
	{
		String[] parts = time.trim().split(":");
		if(parts.length != 2)
			throw new IllegalArgumentException("No time: " + time);
		hour = Integer.parseInt(parts[0].trim());
		min = Integer.parseInt(parts[1].trim());
		if(!isValid(hour, min))
			throw new IllegalArgumentException("No time: " + time);
	}

	public static boolean isValid(int h, int m)
	{
		return h >= 0 && h < 24 && m >= 0 && m < 60;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMin()
	{
		return min;
	}
}
