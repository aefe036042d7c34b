/*
 * Builds installed plugin folders and an update site reachable by a file: address inside a
 * temporary folder, then checks SoftwareUpdate: which bundles it offers, that update unpacks the
 * newer archive into plugins, and what happens with no site or an unreachable one. site() rewrites
 * both the index and update/update.settings, so a later call changes what the next SoftwareUpdate
 * reads.
 */
package de.bramezo.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoftwareUpdateTest
{
	@TempDir
	File dir;

	@Test
	void offersABundleOnlyWhenNewerThanTheNewestInstalled() throws IOException
	{
		// Of these 1.0.10 is the newest by version order, although "1.0.9" sorts after it as a
		// string.
		new File(dir, "plugins/de.bramezo.scan_1.0.9").mkdirs();
		new File(dir, "plugins/de.bramezo.scan_1.0.10").mkdirs();
		// This folder also starts with "de.bramezo.scan" but belongs to another bundle, as the "_"
		// after the name tells them apart.
		new File(dir, "plugins/de.bramezo.scan.extra_2.0.0").mkdirs();
		// Nothing is offered: scan is equal to the installed 1.0.10, extra's 1.0.0 is older than
		// 2.0.0, and not.installed has no folder at all.
		URL site = site("de.bramezo.scan=1.0.10\nde.bramezo.scan.extra=1.0.0\nnot.installed=9.0\n");
		assertNull(new SoftwareUpdate(dir).checkForUpdate());

		// The index now offers 1.0.11, newer than 1.0.10, so its archive address is returned.
		site("de.bramezo.scan=1.0.11\n");
		assertEquals(new URL(site, "de.bramezo.scan_1.0.11.zip"), new SoftwareUpdate(dir).checkForUpdate());
	}

	@Test
	void updateUnpacksTheNewerBundleIntoPlugins() throws IOException
	{
		new File(dir, "plugins/de.bramezo.scan_1.0.0").mkdirs();
		site("de.bramezo.scan=1.0.1\n");
		// The archive follows the name_version.zip rule the index leads to.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "site/de.bramezo.scan_1.0.1.zip"))))
		{
			out.putNextEntry(new ZipEntry("de.bramezo.scan.jar"));
			out.write("jar".getBytes());
			// A directory entry, expected to become the lib folder.
			out.putNextEntry(new ZipEntry("lib/"));
		}
		new SoftwareUpdate(dir).update();

		assertArrayEquals("jar".getBytes(), Files.readAllBytes(new File(dir, "plugins/de.bramezo.scan_1.0.1/de.bramezo.scan.jar").toPath()));
		assertEquals(true, new File(dir, "plugins/de.bramezo.scan_1.0.1/lib").isDirectory());
		// With plugins/de.bramezo.scan_1.0.1 present, the site's 1.0.1 is no longer newer.
		assertNull(new SoftwareUpdate(dir).checkForUpdate());
	}

	@Test
	void noSiteGivesNullAndAnUnreachableSiteThrows() throws IOException
	{
		// No update.settings at all gives null.
		assertNull(new SoftwareUpdate(dir).checkForUpdate());
		new File(dir, "update").mkdirs();
		settings("autoupdate=true\n");
		// Settings without updateSite give null as well.
		assertNull(new SoftwareUpdate(dir).checkForUpdate());

		int port;
		// The port of a socket closed right away, so connecting to it is expected to fail with an
		// IOException.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		settings("updateSite=http://127.0.0.1:" + port + "/\n");
		assertThrows(IOException.class, () -> new SoftwareUpdate(dir).checkForUpdate());
	}

	private URL site(String index) throws IOException
	{
		File site = new File(dir, "site");
		site.mkdirs();
		Files.writeString(new File(site, "bundles.properties").toPath(), index);
		new File(dir, "update").mkdirs();
		// The folder's URI already ends with a slash; SoftwareUpdate adds one when it is missing.
		settings("autoupdate=true\nupdateSite=" + site.toURI() + "\n");
		return site.toURI().toURL();
	}

	private void settings(String text) throws IOException
	{
		Files.writeString(new File(dir, "update/update.settings").toPath(), text);
	}
}
