package de.bramezo.trizia;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host plug-in platform (trizia), which is not part of this project. It reads the
 * descriptor "plugin.xml" of every plug-in on a class loader:
 * &lt;plugin id=".." version=".."&gt;&lt;extension point=".." class=".." .../&gt;&lt;/plugin&gt;
 * and keeps the program arguments.
 */
public class ExtensionManager
{
	private static String[] arguments;
	private static Map<String, ExtensionPoint> points = new HashMap<String, ExtensionPoint>();

	public static String[] getArguments()
	{
		return arguments;
	}

	static void setArguments(String[] args)
	{
		arguments = args;
	}

	/**
	 * Never null: an id nothing extends gives a point without extensions.
	 */
	public static synchronized ExtensionPoint getExtensionPoint(String id)
	{
		ExtensionPoint point = points.get(id);
		if(point == null)
		{
			point = new ExtensionPoint();
			points.put(id, point);
		}
		return point;
	}

	static void loadPlugins(ClassLoader loader) throws Exception
	{
		Enumeration<URL> urls = loader.getResources("plugin.xml");
		while(urls.hasMoreElements())
		{
			InputStream in = urls.nextElement().openStream();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			in.close();
			Plugin plugin = new Plugin(root.getAttribute("version"));
			NodeList list = root.getElementsByTagName("extension");
			for(int i = 0; i < list.getLength(); i++)
			{
				Element xml = (Element) list.item(i);
				getExtensionPoint(xml.getAttribute("point")).getExtensions().add(new Extension(plugin, xml));
			}
		}
	}
}
