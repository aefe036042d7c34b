package de.bramezo.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named logger. Levels: 1 fatal, 2 error, 3 warn, 4 info, 5 debug. Loggers may be made before
 * any configuration; where a record goes is decided when it is logged: a record at or below the
 * current level is written to the current output and handed to every registered
 * {@link LogObjectListener}. Until configured, the level is 4 and the output is the console.
 */
public class Log
{
	public static final long FATAL = 1, ERROR = 2, WARN = 3, INFO = 4, DEBUG = 5;
	private static final String[] NAMES = {"", "FATAL", "ERROR", "WARN", "INFO", "DEBUG"};

	/** The console as it was before anything redirected System.err. */
	private static final PrintStream CONSOLE = System.err;
	private static final Log ROOT = new Log("root");
	private static final List<LogObjectListener> listeners = new CopyOnWriteArrayList<LogObjectListener>();
	private static final ThreadLocal<Boolean> logging = new ThreadLocal<Boolean>();
	private static volatile long level = INFO;
	private static volatile PrintStream output;

	private final String name;

	protected Log(String name)
	{
		this.name = name;
	}

	public static Log getLogger(Class<?> c)
	{
		return new Log(c.getName());
	}

	public static Log getLogger(String name)
	{
		return new Log(name);
	}

	public static Log getRootLogger()
	{
		return ROOT;
	}

	public static void setLevel(long newLevel)
	{
		level = newLevel;
	}

	/**
	 * @param out where records are written; null for the console
	 */
	public static void setOutput(PrintStream out)
	{
		output = out;
	}

	public static void addLogObjectListener(LogObjectListener l)
	{
		listeners.add(l);
	}

	public static void removeLogObjectListener(LogObjectListener l)
	{
		listeners.remove(l);
	}

	/**
	 * True while the current thread is writing a record; what it prints to System.out/err then
	 * must not be logged again.
	 */
	public static boolean isLogging()
	{
		return logging.get() != null;
	}

	public void debug(String msg)
	{
		log(DEBUG, msg, null);
	}

	public void debug(String msg, Throwable t)
	{
		log(DEBUG, msg, t);
	}

	public void info(String msg)
	{
		log(INFO, msg, null);
	}

	public void warn(String msg, Throwable t)
	{
		log(WARN, msg, t);
	}

	public void error(String msg, Throwable t)
	{
		log(ERROR, msg, t);
	}

	/**
	 * Logs a Throwable that the caller has handled, at warn level: it is recorded, but pops up
	 * nothing (a caller that wants the error dialog logs at level 2).
	 */
	public void log(Throwable t)
	{
		log(WARN, String.valueOf(t), t);
	}

	/**
	 * Logs an object; a Throwable goes out with its stack trace.
	 */
	public void log(long lvl, Object o)
	{
		log(lvl, String.valueOf(o), o);
	}

	private void log(long lvl, String msg, Object object)
	{
		if(lvl > level)
			return;
		Boolean outer = logging.get();
		logging.set(Boolean.TRUE);
		try
		{
			Date date = new Date();
			PrintStream out = output != null ? output : CONSOLE;
			synchronized(Log.class)
			{
				String lname = lvl > 0 && lvl < NAMES.length ? NAMES[(int) lvl] : "LEVEL" + lvl;
				out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(date) + " " + lname + " [" + name + "] " + msg);
				if(object instanceof Throwable)
					((Throwable) object).printStackTrace(out);
				out.flush();
			}
			for(LogObjectListener l : listeners)
			{
				try
				{
					l.objectLogged(this, lvl, date, msg, object);
				}
				catch(RuntimeException ex)
				{
					ex.printStackTrace(CONSOLE);
				}
			}
		}
		finally
		{
			logging.set(outer);
		}
	}
}
