package de.bramezo.util;

import java.io.InputStream;

/**
 * Finds the resources of {@link Localizer}. Until a loader is set, resources come from the class
 * loader of this class.
 */
public abstract class LocalizerLoader
{
	private static LocalizerLoader loader = new LocalizerLoader()
	{
		@Override
		public InputStream getResourceAsStream(String name)
		{
			return LocalizerLoader.class.getClassLoader().getResourceAsStream(name);
		}
	};

	/**
	 * @param name a resource name without leading "/"
	 * @return the stream, or null when there is no such resource
	 */
	public abstract InputStream getResourceAsStream(String name);

	public static synchronized void setLocalizerLoader(LocalizerLoader newLoader)
	{
		loader = newLoader;
		Localizer.clearCache();
	}

	static synchronized LocalizerLoader getLocalizerLoader()
	{
		return loader;
	}
}
