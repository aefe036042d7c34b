package de.bramezo.util.rcp;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files whose name ends with "." and one of the extensions, ignoring case.
 */
public class FileExtensionFilter implements FileFilter
{
	private final String[] extensions;

	public FileExtensionFilter(String... extensions)
	{
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File file)
	{
		if(!file.isFile())
			return false;
		String name = file.getName().toLowerCase();
		for(String ext : extensions)
		{
			if(name.endsWith("." + ext.toLowerCase()))
				return true;
		}
		return false;
	}
}
