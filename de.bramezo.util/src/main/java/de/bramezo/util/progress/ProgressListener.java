package de.bramezo.util.progress;

/**
 * Receives the progress of work that may run on any thread. A source names the caller, an ident
 * one piece of work of that caller.
 */
public interface ProgressListener
{
	void progressStarted(Object source, Object ident, int min, int max, String message);

	/**
	 * @param message the new message, or null to keep the one shown
	 */
	void progressUpdate(Object source, Object ident, int value, String message);

	void progressFinished(Object source, Object ident);
}
