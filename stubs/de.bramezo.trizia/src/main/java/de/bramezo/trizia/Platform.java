package de.bramezo.trizia;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host plug-in platform (trizia), which is not part of this project. Started in
 * the program's working folder, it puts that folder and the jars of the newest
 * plugins/&lt;name&gt;_&lt;version&gt;/ folder of each plug-in on one class loader, reads the plug-in
 * descriptors, keeps the arguments and runs the runner marked isMainApplication.
 */
public class Platform
{
	public static void main(String[] args) throws Exception
	{
		File dir = new File(".").getAbsoluteFile();
		Map<String, File> newest = new HashMap<String, File>();
		File[] plugins = new File(dir, "plugins").listFiles(File::isDirectory);
		for(File plugin : plugins == null ? new File[0] : plugins)
		{
			String name = plugin.getName();
			int index = name.lastIndexOf('_');
			if(index > 0)
			{
				File other = newest.get(name.substring(0, index));
				if(other == null || compareVersions(name.substring(index + 1), other.getName().substring(index + 1)) > 0)
				{
					newest.put(name.substring(0, index), plugin);
				}
			}
		}
		List<URL> urls = new ArrayList<URL>();
		urls.add(dir.toURI().toURL());
		for(File plugin : newest.values())
		{
			for(File jar : plugin.listFiles((d, n) -> n.endsWith(".jar")))
			{
				urls.add(jar.toURI().toURL());
			}
		}
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Platform.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		run(loader, args);
	}

	/**
	 * Reads the descriptors on the loader and runs the main runner in this thread.
	 */
	public static void run(ClassLoader loader, String[] args) throws Exception
	{
		ExtensionManager.setArguments(args);
		ExtensionManager.loadPlugins(loader);
		for(Extension extension : ExtensionManager.getExtensionPoint("platform.runners").getExtensions())
		{
			if(Boolean.parseBoolean(extension.getXml().getAttribute("isMainApplication")))
			{
				Class<?> runner = Class.forName(extension.getXml().getAttribute("class"), true, loader);
				((Runnable) runner.getDeclaredConstructor().newInstance()).run();
				return;
			}
		}
		throw new IllegalStateException("No plug-in declares a main runner");
	}

	/**
	 * Compares dot-separated versions part by part, numerically where both parts are numbers.
	 */
	static int compareVersions(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if(c != 0)
			{
				return c;
			}
		}
		return 0;
	}
}
