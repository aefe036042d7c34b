package de.bramezo.trizia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host plug-in platform (trizia), which is not part of this project: the
 * extensions registered for one extension point id.
 */
public class ExtensionPoint
{
	private List<Extension> extensions = new ArrayList<Extension>();

	public List<Extension> getExtensions()
	{
		return extensions;
	}
}
