package de.bramezo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Texts of one properties resource: "&lt;path&gt;.properties", overridden by
 * "&lt;path&gt;_&lt;language&gt;.properties" for the default locale's language. Both are read as
 * UTF-8 through the current {@link LocalizerLoader}; a leading "/" of the path is ignored.
 */
public class Localizer
{
	private static final Map<String, Localizer> instances = new HashMap<String, Localizer>();

	private final Properties texts = new Properties();

	private Localizer(String path)
	{
		load(path + ".properties");
		load(path + "_" + Locale.getDefault().getLanguage() + ".properties");
	}

	public static synchronized Localizer getInstance(String path)
	{
		if(path.startsWith("/"))
			path = path.substring(1);
		Localizer loc = instances.get(path);
		if(loc == null)
		{
			loc = new Localizer(path);
			instances.put(path, loc);
		}
		return loc;
	}

	static synchronized void clearCache()
	{
		instances.clear();
	}

	private void load(String resource)
	{
		try(InputStream in = LocalizerLoader.getLocalizerLoader().getResourceAsStream(resource))
		{
			if(in != null)
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch(IOException ex)
		{
			throw new IllegalStateException("Cannot read " + resource, ex);
		}
	}

	/**
	 * @return the text, or null when the key is missing
	 */
	public String getString(String key)
	{
		return texts.getProperty(key);
	}

	/**
	 * Replaces {0}, {1} ... in the text by the parameters. Null when the key is missing.
	 */
	public String getString(String key, String[] params)
	{
		String text = getString(key);
		if(text != null && params != null)
		{
			for(int i = 0; i < params.length; i++)
				text = text.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return text;
	}
}
