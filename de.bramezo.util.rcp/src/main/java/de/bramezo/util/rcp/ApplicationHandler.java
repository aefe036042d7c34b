package de.bramezo.util.rcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an external program. The executable is the first of the given names found in the search
 * paths, then on PATH; an absolute name is taken as it is.
 */
public class ApplicationHandler
{
	private final String[] names;
	private final List<String> searchPaths = new ArrayList<String>();
	private final List<String> params = new ArrayList<String>();
	private List<String> output = new ArrayList<String>();
	private String errorString = "";

	public ApplicationHandler(String executable)
	{
		this(new String[]{executable}, new String[0]);
	}

	public ApplicationHandler(String[] names, String[] searchpath)
	{
		this(names, searchpath, new String[0]);
	}

	public ApplicationHandler(String[] names, String[] searchpath, String[] params)
	{
		this.names = names;
		searchPaths.addAll(Arrays.asList(searchpath));
		this.params.addAll(Arrays.asList(params));
	}

	public void addParameter(String param)
	{
		params.add(param);
	}

	public void addSearchPath(String path)
	{
		searchPaths.add(path);
	}

	/**
	 * @return the executable found, or null
	 */
	private String findExecutable()
	{
		List<String> dirs = new ArrayList<String>(searchPaths);
		String path = System.getenv("PATH");
		if(path != null)
			dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
		for(String name : names)
		{
			if(name == null || name.isEmpty())
				continue;
			if(new File(name).isAbsolute())
				return name;
			for(String dir : dirs)
			{
				File f = new File(dir, name);
				if(f.isFile() && f.canExecute())
					return f.getPath();
			}
		}
		return null;
	}

	/**
	 * @return the executable and the parameters; the first name when none is found
	 */
	public String[] getCommand()
	{
		List<String> command = new ArrayList<String>();
		String exe = findExecutable();
		if(exe == null && names.length > 0)
			exe = names[0];
		if(exe != null)
			command.add(exe);
		command.addAll(params);
		return command.toArray(new String[0]);
	}

	/**
	 * Starts the program. Waiting, the output lines and error text are kept for
	 * {@link #getOutput()} and {@link #getErrorString()}.
	 * 
	 * @return the exit code when waiting, else 0
	 * @throws IOException when no executable is found or it cannot be started
	 */
	public int execute(boolean wait) throws IOException
	{
		String exe = findExecutable();
		if(exe == null)
			throw new IOException("Executable not found: " + Arrays.asList(names));
		List<String> command = new ArrayList<String>();
		command.add(exe);
		command.addAll(params);
		ProcessBuilder pb = new ProcessBuilder(command);
		if(!wait)
		{
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
			pb.start();
			return 0;
		}
		Process process = pb.start();
		process.getOutputStream().close();
		final List<String> lines = new ArrayList<String>();
		final StringBuilder err = new StringBuilder();
		Thread errReader = new Thread(() -> read(process.getErrorStream(), null, err), "stderr of " + exe);
		errReader.start();
		read(process.getInputStream(), lines, null);
		try
		{
			int ret = process.waitFor();
			errReader.join();
			output = lines;
			errorString = err.toString();
			return ret;
		}
		catch(InterruptedException ex)
		{
			process.destroy();
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while waiting for " + exe);
		}
	}

	private static void read(InputStream in, List<String> lines, StringBuilder text)
	{
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
		{
			String line;
			while((line = reader.readLine()) != null)
			{
				if(lines != null)
					lines.add(line);
				else
					text.append(line).append('\n');
			}
		}
		catch(IOException ex)
		{
			// the stream ends with the process
		}
	}

	/**
	 * @return the lines the program wrote to stdout in the last waited run
	 */
	public List<String> getOutput()
	{
		return output;
	}

	/**
	 * @return what the program wrote to stderr in the last waited run
	 */
	public String getErrorString()
	{
		return errorString;
	}
}
