package de.bramezo.update;

import de.bramezo.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Started in a JVM of its own in the installed program's folder (see de.bramezo.scan.Application):
 * installs the newer bundles of the update site, then runs the system property restartCommand
 * where it is not empty. What it does is logged to update/update.log.
 */
public class SoftwareUpdateRunner
{
	private static final Log LOG = Log.getLogger(SoftwareUpdateRunner.class);

	public static void main(String[] args) throws IOException
	{
		new File("update").mkdirs();
		Log.setOutput(new PrintStream(new FileOutputStream("update/update.log", true), true));
		try
		{
			new SoftwareUpdate(new File(".")).update();
			LOG.info("Update finished");
		}
		catch(Exception ex)
		{
			LOG.error("Update failed", ex);
		}
		String restart = System.getProperty("restartCommand", "").trim();
		if(!restart.isEmpty())
		{
			LOG.info("Restarting: " + restart);
			Runtime.getRuntime().exec(restart);
		}
	}
}
