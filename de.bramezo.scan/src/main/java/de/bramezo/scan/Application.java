/*
 * Runs the application start-up: it configures logging, localization and the Metal theme, then
 * registers the default progress dialog. It reads update/update.settings, or creates it with
 * autoupdate=true, and runs update() when that flag is true, before constructing JScan. update()
 * asks SoftwareUpdate for an update URL. If one is found, it copies the newest of six plugin
 * folders into update/libs, starts a separate java process from those jars and exits. Otherwise it
 * removes update/libs.
 */
package de.bramezo.scan;

import de.bramezo.gui.CustomMetalTheme;
import de.bramezo.gui.progress.ProgressDialog;
import de.bramezo.log.Log;
import de.bramezo.log.rcp.LogImpl;
import de.bramezo.update.SoftwareUpdate;
import de.bramezo.util.LocalizerLoader;
import de.bramezo.util.Utilities;
import de.bramezo.util.progress.ProgressUtilities;
import de.bramezo.util.rcp.LocalizerLoaderImpl;
import de.bramezo.util.rcp.RCPUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class Application implements Runnable
{
	private static final Log LOG = Log.getLogger(Application.class);

	@Override
	public void run()
	{
        // Logging is configured before any other step, so the warnings and errors logged below go
        // through the loaded configuration.
        LogImpl.loadConfiguration(getClass().getResource("/config/log.config"));
        LogImpl.setRedirectSystemOut(true);
        LocalizerLoader.setLocalizerLoader(new LocalizerLoaderImpl());
		MetalLookAndFeel.setCurrentTheme(CustomMetalTheme.getInstance());
        CustomMetalTheme.getInstance().installTheme();
		ProgressDialog dlg=ProgressDialog.getDefaultInstance();
        // Registering the dialog as the default listener is what makes the
        // progressStarted/progressFinished calls below visible.
        ProgressUtilities.setDefaultListener(dlg);
        // The same ident is passed to both the started and the finished call so they refer to one
        // progress task.
        String ident="ident";
    	File updateProps=new File("update/update.settings");
		Properties props=new Properties();
    	try
		{
    		// On first run the key is set before the store, so even if writing fails (for example
    		// when the update folder is missing, which is caught below) props still holds
    		// autoupdate=true and the update runs.
    		if(!updateProps.exists())
    		{
    			props.setProperty("autoupdate", "true");
        		FileOutputStream out = new FileOutputStream(updateProps);
        		props.store(out, null);
        		out.close();
    		}
    		else
    		{
        		FileInputStream in = new FileInputStream(updateProps);
        		props.load(in);
        		in.close();
    		}
		}
		catch(IOException ex)
		{
			LOG.warn("Unable to read or create update.settings", ex);
		}
    	
    	// parseBoolean yields false for a missing key or any text other than "true" in any case,
    	// so an unreadable or edited file disables the update.
    	if(Boolean.parseBoolean(props.getProperty("autoupdate")))
    	{
            ProgressUtilities.progressStarted(this, ident, 0, 1, "Update running");
        	// update() may end the JVM through System.exit, in which case progressFinished and
        	// JScan are never reached.
        	update();
            ProgressUtilities.progressFinished(this, ident);
    	}
    	new JScan();
	}

	public static void update()
	{
		try
		{
			File dir = new File(".");
	    	SoftwareUpdate su = new SoftwareUpdate(dir);
	    	String path=dir.getAbsolutePath();
	    	URL updateURL=su.checkForUpdate();
	    	// The working directory is skipped when its absolute path starts with "/tmp/" or
	    	// contains "dist" anywhere, so in those locations no update is launched even if one is
	    	// available.
	    	if(updateURL!=null && !path.startsWith("/tmp/") && !path.contains("dist") )
	    	{
		    	// Each copy() runs before its jar path is appended, so every classpath entry names
		    	// a folder that now exists under update/libs; entries are joined with the platform
		    	// path separator (':' or ';').
		    	StringBuilder command = new StringBuilder("java -cp");     	
		    	copy("de.bramezo.util");
		    	command.append(" update/libs/de.bramezo.util/de.bramezo.util.jar");
		    	copy("de.bramezo.util.rcp");
		    	command.append(File.pathSeparatorChar);
		    	command.append("update/libs/de.bramezo.util.rcp/de.bramezo.util.rcp.jar");
		    	copy("de.bramezo.update");
		    	command.append(File.pathSeparatorChar);
		    	command.append("update/libs/de.bramezo.update/de.bramezo.update.jar");
		    	copy("commons-compress");
		    	command.append(File.pathSeparatorChar);
		    	command.append("update/libs/commons-compress/commons-compress.jar");
		    	copy("de.bramezo.log");
		    	command.append(File.pathSeparatorChar);
		    	command.append("update/libs/de.bramezo.log/de.bramezo.log.jar");
		    	copy("de.bramezo.log.rcp");
		    	command.append(File.pathSeparatorChar);
		    	command.append("update/libs/de.bramezo.log.rcp/de.bramezo.log.rcp.jar");
		    	command.append(" -DrestartCommand=");
		    	command.append(" de.bramezo.update.SoftwareUpdateRunner");
		    	// The child process loads the updater from the copies in update/libs, not from
		    	// plugins; exec does not wait for it.
		    	Runtime.getRuntime().exec(command.toString());
		    	LOG.info("Update started");
	    		System.exit(0);
	    	}
	    	else
	    	{
	    		// Without a launched update, the update/libs copies made by an earlier launch are
	    		// removed.
	    		File file = new File("update/libs");
	    		if(file.exists())
	    		{
		    		RCPUtilities.delete(file, true);
	    		}
	    	}
		}
		catch (Exception ex)
		{
			LOG.error("Error while trying to update.", ex);
		}
	}

	/**
	 * Copies one plugins/<name>_<version> folder to update/libs/<name>. The "_" suffix keeps
	 * "de.bramezo.util" from matching "de.bramezo.util.rcp_...".
	 */
	private static void copy(String name) throws IOException
	{
		File plugins=new File("plugins");
		File[] dirs = plugins.listFiles();
		File selectedFile = null;
		for(File dir : dirs)
		{
			if(dir.getName().startsWith(name+"_"))
			{
				if(selectedFile==null)
				{
					selectedFile=dir;
				}
				else
				{
					// The version is the text after the last '_', e.g. "de.bramezo.log_1.2.0" gives
					// "1.2.0". A folder with a newer version replaces the current pick, so the
					// newest one is copied.
					String selectedVersion = selectedFile.getName();
					selectedVersion=selectedVersion.substring(selectedVersion.lastIndexOf('_')+1);
					String dirVersion = dir.getName();
					dirVersion=dirVersion.substring(dirVersion.lastIndexOf('_')+1);
					if(Utilities.compareVersions(selectedVersion, dirVersion)<0)
					{
						selectedFile=dir;
					}
				}
			}
		}
		// The target drops the version suffix, which lets update() use fixed classpath paths such
		// as update/libs/de.bramezo.log/de.bramezo.log.jar.
		RCPUtilities.copy(selectedFile, new File("update/libs/"+name), true);
	}
}
