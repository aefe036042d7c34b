package de.bramezo.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Values kept in one properties file. Every call reads the file and every change is written at
 * once, so several instances of one store see each other's values. A list is kept as key.1,
 * key.2 ...
 */
public class Configuration
{
	private final File file;

	Configuration(File file)
	{
		this.file = file;
	}

	private Properties load()
	{
		Properties props = new Properties();
		if(file.isFile())
		{
			try(InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch(IOException ex)
			{
				throw new UncheckedIOException("Cannot read " + file, ex);
			}
		}
		return props;
	}

	private void save(Properties props)
	{
		file.getParentFile().mkdirs();
		try(OutputStream out = new FileOutputStream(file))
		{
			props.store(out, null);
		}
		catch(IOException ex)
		{
			throw new UncheckedIOException("Cannot write " + file, ex);
		}
	}

	/**
	 * @return the value, or null when none is set
	 */
	public String getString(String key)
	{
		synchronized(Configuration.class)
		{
			return load().getProperty(key);
		}
	}

	public void setString(String key, String value)
	{
		synchronized(Configuration.class)
		{
			Properties props = load();
			if(value == null)
				props.remove(key);
			else
				props.setProperty(key, value);
			save(props);
		}
	}

	/**
	 * @return the list, or null when none is set
	 */
	public List<String> getList(String key)
	{
		synchronized(Configuration.class)
		{
			Properties props = load();
			List<String> list = new ArrayList<String>();
			String value;
			while((value = props.getProperty(key + "." + (list.size() + 1))) != null)
				list.add(value);
			return list.isEmpty() ? null : list;
		}
	}

	/**
	 * Replaces the list.
	 */
	public void set(String key, String[] values)
	{
		synchronized(Configuration.class)
		{
			Properties props = load();
			for(int i = 1; props.remove(key + "." + i) != null; i++)
				;
			for(int i = 0; i < values.length; i++)
				props.setProperty(key + "." + (i + 1), values[i]);
			save(props);
		}
	}
}
