package de.bramezo.util.rcp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.bramezo.util.LocalizerLoader;

public class RCPUtilities
{
	/**
	 * Sets the factories a program needs before it uses them: the {@link LocalizerLoaderImpl}.
	 */
	public static void initFactories()
	{
		LocalizerLoader.setLocalizerLoader(new LocalizerLoaderImpl());
	}

	/**
	 * Copies a file, replacing an existing target.
	 */
	public static void copy(File source, File target) throws IOException
	{
		copy(source, target, true);
	}

	/**
	 * Copies a file or a whole folder with its content.
	 * 
	 * @param overwrite whether existing target files are replaced; if not, they are kept
	 */
	public static void copy(File source, File target, boolean overwrite) throws IOException
	{
		if(source.isDirectory())
		{
			if(!target.isDirectory() && !target.mkdirs())
				throw new IOException("Cannot create folder " + target);
			File[] files = source.listFiles();
			if(files == null)
				throw new IOException("Cannot read folder " + source);
			for(File f : files)
				copy(f, new File(target, f.getName()), overwrite);
		}
		else if(overwrite || !target.exists())
		{
			File parent = target.getAbsoluteFile().getParentFile();
			if(parent != null)
				parent.mkdirs();
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Deletes a file or folder; a folder that is not empty only if recursive.
	 */
	public static void delete(File file, boolean recursive) throws IOException
	{
		if(recursive && file.isDirectory())
		{
			File[] files = file.listFiles();
			if(files != null)
			{
				for(File f : files)
					delete(f, true);
			}
		}
		if(file.exists() && !file.delete())
			throw new IOException("Cannot delete " + file);
	}

	/**
	 * Reads the stream to its end; the stream stays open.
	 */
	public static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * @return a new array of the same component type and the given length, holding the elements
	 *         that fit
	 */
	public static Object[] resizeArray(Object[] array, int length)
	{
		Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), length);
		System.arraycopy(array, 0, result, 0, Math.min(length, array.length));
		return result;
	}
}
