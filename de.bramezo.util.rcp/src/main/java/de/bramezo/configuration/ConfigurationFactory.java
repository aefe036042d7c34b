package de.bramezo.configuration;

import java.io.File;

/**
 * Gives the configuration stores kept under &lt;user.home&gt;/.bramezo/configuration. Needs no
 * set-up.
 */
public class ConfigurationFactory
{
	private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

	public static ConfigurationFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the store &lt;user.home&gt;/.bramezo/configuration/&lt;name&gt;.properties, with the
	 *         user.home of this moment
	 */
	public Configuration getConfiguration(String name)
	{
		File dir = new File(System.getProperty("user.home"), ".bramezo/configuration");
		return new Configuration(new File(dir, name + ".properties"));
	}
}
