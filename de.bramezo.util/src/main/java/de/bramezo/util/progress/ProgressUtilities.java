/*
 * Static entry points that pass progress on to the one listener set for the whole program; calls
 * made while none is set do nothing.
 */
package de.bramezo.util.progress;

/**
 * Forwards progress to the default listener; does nothing while none is set.
 */
public class ProgressUtilities
{
	/**
	 * volatile, so a listener set on one thread is seen by progress calls from other threads.
	 */
	private static volatile ProgressListener defaultListener;

	public static void setDefaultListener(ProgressListener listener)
	{
		defaultListener = listener;
	}

	public static void progressStarted(Object source, Object ident, int min, int max, String message)
	{
		// Read once into a local, so a listener set to null between the check and the call cannot
		// cause a NullPointerException.
		ProgressListener l = defaultListener;
		if(l != null)
			l.progressStarted(source, ident, min, max, message);
	}

	public static void progressUpdate(Object source, Object ident, int value)
	{
		// A null message keeps the message already shown.
		progressUpdate(source, ident, value, null);
	}

	public static void progressUpdate(Object source, Object ident, int value, String message)
	{
		ProgressListener l = defaultListener;
		if(l != null)
			l.progressUpdate(source, ident, value, message);
	}

	public static void progressFinished(Object source, Object ident)
	{
		ProgressListener l = defaultListener;
		if(l != null)
			l.progressFinished(source, ident);
	}
}
