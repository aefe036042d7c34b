package de.bramezo.trizia;

/**
 * Stand-in for the host plug-in platform (trizia), which is not part of this project: a plug-in as
 * read from its descriptor.
 */
public class Plugin
{
	private String version;

	Plugin(String version)
	{
		this.version = version;
	}

	public String getVersion()
	{
		return version;
	}
}
