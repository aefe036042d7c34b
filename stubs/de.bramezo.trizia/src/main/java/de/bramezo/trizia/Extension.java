package de.bramezo.trizia;

import org.w3c.dom.Element;

/**
 * Stand-in for the host plug-in platform (trizia), which is not part of this project: one
 * &lt;extension&gt; element of a plug-in descriptor.
 */
public class Extension
{
	private Plugin plugin;
	private Element xml;

	Extension(Plugin plugin, Element xml)
	{
		this.plugin = plugin;
		this.xml = xml;
	}

	public Plugin getPlugin()
	{
		return plugin;
	}

	public Element getXml()
	{
		return xml;
	}
}
