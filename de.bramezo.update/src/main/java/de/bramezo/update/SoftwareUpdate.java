package de.bramezo.update;

import de.bramezo.log.Log;
import de.bramezo.util.Utilities;
import de.bramezo.util.rcp.RCPUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Updates the plug-ins of an installed program from an update site. The site's address is the
 * setting updateSite in update/update.settings of the installed program. The site holds an index
 * bundles.properties (bundle name = newest version) and, for each bundle, an archive
 * &lt;name&gt;_&lt;version&gt;.zip with the content of its plugins/&lt;name&gt;_&lt;version&gt; folder.
 */
public class SoftwareUpdate
{
	private static final Log LOG = Log.getLogger(SoftwareUpdate.class);
	private static final int TIMEOUT = 10000;

	private final File installDir;

	public SoftwareUpdate(File installDir)
	{
		this.installDir = installDir;
	}

	/**
	 * @return the address of the first newer bundle the site offers, null when there is none or
	 *         no site is set
	 * @throws IOException when the site cannot be read
	 */
	public URL checkForUpdate() throws IOException
	{
		List<URL> updates = getUpdates();
		return updates.isEmpty() ? null : updates.get(0);
	}

	/**
	 * @return the addresses of all bundles the site offers in a newer version than the newest
	 *         installed one; bundles not installed are left out
	 */
	public List<URL> getUpdates() throws IOException
	{
		List<URL> result = new ArrayList<URL>();
		URL site = getSite();
		if(site == null)
			return result;
		Properties bundles = new Properties();
		try (InputStream in = open(new URL(site, "bundles.properties")))
		{
			bundles.load(in);
		}
		for(String name : bundles.stringPropertyNames())
		{
			String version = bundles.getProperty(name).trim();
			String installed = getInstalledVersion(name);
			if(installed != null && Utilities.compareVersions(version, installed) > 0)
				result.add(new URL(site, name + "_" + version + ".zip"));
		}
		return result;
	}

	/**
	 * Fetches and unpacks every newer bundle into plugins/&lt;name&gt;_&lt;version&gt;/.
	 */
	public void update() throws IOException
	{
		for(URL url : getUpdates())
			install(url);
	}

	/**
	 * Unpacks the archive &lt;name&gt;_&lt;version&gt;.zip at url into plugins/&lt;name&gt;_&lt;version&gt;/; a
	 * folder left half-filled by a failure is removed.
	 */
	public void install(URL url) throws IOException
	{
		String file = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		File target = new File(installDir, "plugins/" + file.substring(0, file.length() - ".zip".length()));
		LOG.info("Installing " + url + " into " + target);
		try (ZipArchiveInputStream in = new ZipArchiveInputStream(open(url)))
		{
			ZipArchiveEntry entry;
			while((entry = in.getNextZipEntry()) != null)
			{
				File f = new File(target, entry.getName());
				if(!f.toPath().normalize().startsWith(target.toPath().normalize()))
					throw new IOException("Entry outside the bundle folder: " + entry.getName());
				if(entry.isDirectory())
				{
					f.mkdirs();
				}
				else
				{
					f.getParentFile().mkdirs();
					Files.write(f.toPath(), RCPUtilities.readAll(in));
				}
			}
		}
		catch(IOException | RuntimeException ex)
		{
			RCPUtilities.delete(target, true);
			throw ex;
		}
	}

	private URL getSite() throws IOException
	{
		File settings = new File(installDir, "update/update.settings");
		if(!settings.exists())
			return null;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(settings))
		{
			props.load(in);
		}
		String site = props.getProperty("updateSite", "").trim();
		if(site.isEmpty())
			return null;
		return new URL(site.endsWith("/") ? site : site + "/");
	}

	/**
	 * @return the newest version in the plugins/&lt;name&gt;_&lt;version&gt; folders, null if there is none
	 */
	private String getInstalledVersion(String name)
	{
		String newest = null;
		File[] dirs = new File(installDir, "plugins").listFiles();
		if(dirs == null)
			return null;
		for(File dir : dirs)
		{
			// "de.bramezo.util_" keeps "de.bramezo.util.rcp_1.0.0" out
			if(dir.isDirectory() && dir.getName().startsWith(name + "_"))
			{
				String version = dir.getName().substring(name.length() + 1);
				if(newest == null || Utilities.compareVersions(version, newest) > 0)
					newest = version;
			}
		}
		return newest;
	}

	private static InputStream open(URL url) throws IOException
	{
		URLConnection con = url.openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con.getInputStream();
	}
}
