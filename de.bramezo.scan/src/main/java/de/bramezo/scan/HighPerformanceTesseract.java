package de.bramezo.scan;

import net.sourceforge.tess4j.Tesseract;

/**
 * A Tesseract that sets its engine up once, on the first page, and keeps it for all further pages
 * instead of setting it up and tearing it down for each call, so its settings must be made before
 * the first page. Like any Tesseract it must be used by one thread at a time, which JScan's pool
 * sees to.
 */
public class HighPerformanceTesseract extends Tesseract
{
	private boolean initialised;

	@Override
	protected void init()
	{
		if (!initialised)
		{
			super.init();
			initialised = true;
		}
	}

	@Override
	protected void dispose()
	{
		// The engine is kept for the next page.
	}
}
