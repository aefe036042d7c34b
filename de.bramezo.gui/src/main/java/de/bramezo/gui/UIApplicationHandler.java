/*
 * Launches external programs and URIs. One configuration, loaded once when the class initializes,
 * holds for each application a list of executable names and a list of search paths, and getCommand
 * and execute turn them into arrays for ApplicationHandler. When ApplicationHandler throws an
 * IOException, execute asks the user for the program file, appends its name and folder to both
 * lists, writes them back and tries again, while setExecutable replaces the lists outright.
 * executeBrowser uses the desktop browse action and falls back to execute with the "browser"
 * lists.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.util.Localizer;
import de.bramezo.util.rcp.ApplicationHandler;
import de.bramezo.util.rcp.RCPUtilities;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Starts external applications. Executable names and search paths come from the "de.bramezo.gui"
 * configuration, under "<appname>.executable.names" and "<appname>.searchpath".
 */
public class UIApplicationHandler
{
    /**
     * Shared by every method here, and written to by both execute and setExecutable.
     */
    private static final Configuration config;

    static
    {
        config = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui");
    }
    
    /**
     * Does nothing when browsing is unsupported. If browse throws an IOException, the configured
     * "browser" application is tried instead.
     */
    public static void executeBrowser(Component parent, URI uri)
    {
        if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            try
            {
                Desktop.getDesktop().browse(uri);
            }
            catch(IOException ex)
            {
                // The URI is passed as text, as the single file argument of the configured browser
                // program.
                execute(parent, "browser", uri.toString());
            }
        }
    }

    /**
     * Missing lists count as empty arrays.
     */
    public static String[] getCommand(String appname)
    {
        List<String> executable = config.getList(appname+".executable.names");
        if(executable == null)
            executable = new ArrayList<String>();
        List<String> searchpath = config.getList(appname+".searchpath");
        if(searchpath == null)
            searchpath = new ArrayList<String>();
        // No file arguments are given here, only the executable names and search paths.
        ApplicationHandler handler = new ApplicationHandler(executable.toArray(new String[0]), searchpath.toArray(new String[0]));
        return handler.getCommand();
    }
    
    /**
     * Missing configuration lists count as empty arrays. Exceptions other than IOException are
     * only logged.
     */
    public static void execute(Component parent, String appname, String filename)
    {
        List<String> executableList = config.getList(appname + ".executable.names");
        String[] executable = executableList == null ? new String[]{} : executableList.toArray(new String[0]);
        List<String> searchpathList = config.getList(appname+".searchpath");
        String[] searchpath = searchpathList == null ? new String[]{} : searchpathList.toArray(new String[0]);
        try
        {
            ApplicationHandler handler = new ApplicationHandler(executable, searchpath, new String[]{filename});
            handler.execute(false);
        }
        catch(IOException ex)
        {
            JOptionPane.showMessageDialog(parent, getString(appname+".notfound.message"));
            JFileChooser fch = new JFileChooser();
            int ret = fch.showDialog(parent, getString("SELECT"));
            if(ret == JFileChooser.APPROVE_OPTION)
            {
                File file = fch.getSelectedFile();
                // Example: names ["a"] and paths ["/x"], after choosing /opt/b, become ["a", "b"]
                // and ["/x", "/opt"].
                executable = (String[]) RCPUtilities.resizeArray(executable, executable.length+1);
                executable[executable.length-1] = file.getName();
                searchpath = (String[]) RCPUtilities.resizeArray(searchpath, searchpath.length+1);
                searchpath[searchpath.length-1] = file.getParentFile().getPath();
                config.set(appname + ".executable.names", executable);
                config.set(appname+".searchpath", searchpath);
                // The retry reads both lists from config again. Another IOException shows the
                // message and the chooser again, so this repeats until the launch succeeds or the
                // chooser is cancelled.
                execute(parent, appname, filename);
            }
            // Logged in every case, even after a successful retry or a cancelled chooser.
            Log.getRootLogger().log(ex);
        }
        catch(Exception ex)
        {
            Log.getRootLogger().log(ex);
        }
    }
    
    /**
     * Replaces both lists with only this file's name and folder. Does nothing for null or a file
     * that does not exist.
     */
    public static void setExecutable(String appname, File file)
    {
        if(file != null && file.exists())
        {
            // One-element arrays, so the file replaces the earlier entries instead of being
            // appended as in execute.
            String[] executable = new String[1];
            String[] searchpath = new String[1];
            executable[executable.length-1] = file.getName();
            searchpath[searchpath.length-1] = file.getParentFile().getPath();
            config.set(appname + ".executable.names", executable);
            config.set(appname+".searchpath", searchpath);
        }
    }
    
    private static String getString(String key)
    {
        // The same bundle that TimeField uses for its OK button. Keys read here are
        // "<appname>.notfound.message" and "SELECT".
        Localizer loc = Localizer.getInstance("/localization/de.bramezo.gui");
        return loc.getString(key);
    }
}
