package de.bramezo.util.rcp;

import java.io.InputStream;

import de.bramezo.util.LocalizerLoader;

/**
 * Loads localization resources through the thread's context class loader, falling back to the
 * class loader of this bundle.
 */
public class LocalizerLoaderImpl extends LocalizerLoader
{
	@Override
	public InputStream getResourceAsStream(String name)
	{
		InputStream in = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if(cl != null)
			in = cl.getResourceAsStream(name);
		if(in == null)
			in = LocalizerLoaderImpl.class.getClassLoader().getResourceAsStream(name);
		return in;
	}
}
