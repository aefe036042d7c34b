/*
 * Opens a document for the user, first through the desktop's default handler and, if that throws,
 * by running a reader executable directly. The executable comes from the stored ACROBAT_READER
 * setting. When that file is missing, getAcrobatExecutable probes a fixed list of install paths
 * for the platform and then asks the user with a file chooser. The path it finds is written back
 * to the setting for later calls.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

public class AcrobatHandler
{
   private static final String[] m_windowsReader = 
   {
      "c:\\programme\\adobe\\acrobat 4.0\\reader\\acrord32.exe",
      "c:\\program files\\adobe\\acrobat 4.0\\reader\\acrord32.exe",
      "c:\\adobe\\acrobat 4.0\\reader\\acrord32.exe",
      "c:\\programme\\acrobat3\\reader\\acrord32.exe",
      "c:\\program files\\acrobat3\\reader\\acrord32.exe",
      "c:\\acrobat3\\reader\\acrord32.exe",
      "c:\\programme\\adobe\\acrobat 4.0\\acrobat\\acrobat.exe",
      "c:\\program files\\adobe\\acrobat 4.0\\acrobat\\acrobat.exe",
   };
   private static final String[] m_unixReader = 
   {
      "/usr/X11/bin/acroread",
   };

   
   public static String getAcrobatExecutable()
   {
      String path = null;
      String[] standardPaths = null;
      // A slash separator selects the Unix candidate list; any other separator selects the Windows
      // list.
      if(File.separator.equals("/"))
         standardPaths = m_unixReader;
      else
         standardPaths = m_windowsReader;
      // The first candidate that exists wins, so the order of the array sets the priority.
      for(int i = 0; i < standardPaths.length; i++)
      {
         File file = new File(standardPaths[i]);
         if(file.exists())
         {
            path = file.toString();
            break;
         }
      }
      if(path == null)
      {
         JFileChooser fd = new JFileChooser("Bitte Pfad für den Acrobat Reader angeben");
         fd.setCurrentDirectory(new File(System.getProperty("user.dir")));
         fd.showOpenDialog(null);
         fd.show();
         File file = fd.getSelectedFile();
         if(file != null && file.exists())
         {
            path = file.toString();
         }
      }
      // Null when no candidate exists and the user cancels the chooser or picks a file that does
      // not exist.
      return path;
   }
   
   public static void startAcrobat(String filename) throws IOException
   {
      if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
      {
         try{
            Desktop.getDesktop().open(new File(filename));
         }catch(IOException ex)
         {
         File file;
         Configuration config = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui");
         String fname = config.getString("ACROBAT_READER");
         // A missing setting becomes an empty path, which never exists, so the search below runs.
         if(fname == null)
         {
            fname = "";
         }
         file = new File(fname);
         if(file.exists() == false)
         {
            String path = getAcrobatExecutable();
            if(path == null)
            {
               throw new IOException("Can't find Acrobat Reader");
            }
            // Storing the path lets later failures of the desktop handler go straight to this
            // executable without searching or asking again.
            config.setString("ACROBAT_READER", path);
            file = new File(path);
         }
         Runtime rt = Runtime.getRuntime();
         // The array form passes the document as a single argument, so spaces in either path are
         // not split into separate words.
         rt.exec(new String[]{file.toString(), filename});
         }
      }
   }
}
