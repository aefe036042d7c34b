package de.bramezo.log.rcp;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import de.bramezo.log.Log;
import de.bramezo.log.LogObjectListener;

/**
 * Configures {@link Log}. The configuration is a properties file with these keys, all optional:
 * <pre>
 * # records up to this level go out: 1 fatal, 2 error, 3 warn, 4 info (default), 5 debug
 * level=4
 * # the output file, relative to the working folder; without it records go to the console
 * file=jscan.log
 * # listeners, numbered from 1; each gets setParameter(name, value) for its params, in key order.
 * # A trailing .&lt;number&gt; of a parameter name is dropped, so one parameter can be given
 * # several times.
 * listener.1.class=de.bramezo.gui.DialogLogObjectHandler
 * listener.1.param.ignoredMessagePattern.1=java.net.UnknownHostException
 * listener.1.param.ignoredMessagePattern.2=...
 * </pre>
 * Listener classes are loaded by the thread's context class loader, else by Class.forName; one
 * that cannot be made is reported on stderr and left out.
 */
public class LogImpl
{
	private static final PrintStream ORIGINAL_OUT = System.out;
	private static final PrintStream ORIGINAL_ERR = System.err;
	private static final List<LogObjectListener> listeners = new ArrayList<LogObjectListener>();
	private static PrintStream file;

	/**
	 * Replaces the settings of an earlier call; null or an unreadable configuration keeps the
	 * current ones (the latter is reported on stderr).
	 */
	public static synchronized void loadConfiguration(URL url)
	{
		if(url == null)
			return;
		Properties props = new Properties();
		try(InputStream in = url.openStream())
		{
			props.load(in);
		}
		catch(IOException ex)
		{
			ORIGINAL_ERR.println("Log configuration " + url + " not read: " + ex);
			return;
		}
		for(LogObjectListener l : listeners)
			Log.removeLogObjectListener(l);
		listeners.clear();
		Log.setOutput(null);
		if(file != null)
			file.close();
		file = null;

		Log.setLevel(Long.parseLong(props.getProperty("level", "4").trim()));
		String fileName = props.getProperty("file", "").trim();
		if(!fileName.isEmpty())
		{
			try
			{
				file = new PrintStream(new FileOutputStream(fileName, true), true, "UTF-8");
				Log.setOutput(file);
			}
			catch(IOException ex)
			{
				ORIGINAL_ERR.println("Log file " + fileName + " not opened, logging to the console: " + ex);
			}
		}
		for(int i = 1; props.getProperty("listener." + i + ".class") != null; i++)
		{
			String className = props.getProperty("listener." + i + ".class").trim();
			try
			{
				LogObjectListener listener = (LogObjectListener) loadClass(className).getDeclaredConstructor().newInstance();
				String prefix = "listener." + i + ".param.";
				for(String key : new TreeSet<String>(props.stringPropertyNames()))
				{
					if(key.startsWith(prefix))
						listener.setParameter(key.substring(prefix.length()).replaceFirst("\\.\\d+$", ""), props.getProperty(key));
				}
				listeners.add(listener);
				Log.addLogObjectListener(listener);
			}
			catch(Exception | LinkageError ex)
			{
				ORIGINAL_ERR.println("Log listener " + className + " not registered: " + ex);
			}
		}
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException
	{
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if(cl != null)
		{
			try
			{
				return Class.forName(name, true, cl);
			}
			catch(ClassNotFoundException ex)
			{
				// try our own loader
			}
		}
		return Class.forName(name);
	}

	/**
	 * With true, lines printed to System.out are logged at info level and to System.err at error
	 * level; with false the original streams are back.
	 */
	public static synchronized void setRedirectSystemOut(boolean redirect)
	{
		if(redirect)
		{
			System.setOut(new PrintStream(new LineLogStream(Log.getLogger("System.out"), Log.INFO, ORIGINAL_OUT), true));
			System.setErr(new PrintStream(new LineLogStream(Log.getLogger("System.err"), Log.ERROR, ORIGINAL_ERR), true));
		}
		else
		{
			System.setOut(ORIGINAL_OUT);
			System.setErr(ORIGINAL_ERR);
		}
	}

	/**
	 * Logs each line written. What the log itself writes while logging goes to the original
	 * stream, so nothing loops.
	 */
	private static class LineLogStream extends OutputStream
	{
		private final Log log;
		private final long level;
		private final PrintStream original;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineLogStream(Log log, long level, PrintStream original)
		{
			this.log = log;
			this.level = level;
			this.original = original;
		}

		@Override
		public synchronized void write(int b)
		{
			if(Log.isLogging())
			{
				original.write(b);
			}
			else if(b == '\n')
			{
				String text = line.toString();
				line.reset();
				if(text.endsWith("\r"))
					text = text.substring(0, text.length() - 1);
				log.log(level, text);
			}
			else
			{
				line.write(b);
			}
		}
	}
}
