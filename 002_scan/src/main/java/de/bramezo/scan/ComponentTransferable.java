package de.bramezo.scan;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Drag payload that carries the dragged component itself, within this VM.
 */
class ComponentTransferable implements Transferable
{
	private JComponent component;

	public ComponentTransferable(JComponent component)
	{
		this.component = component;
		// The flavor is made once and shared through ImageOrderDialog.flavors, which the drop
		// targets accept.
		if (ImageOrderDialog.flavors == null)
		{
			try
			{
				ImageOrderDialog.flavors = new DataFlavor[] { new DataFlavor(
						DataFlavor.javaJVMLocalObjectMimeType + ";class=" + JComponent.class.getName()) };
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return ImageOrderDialog.flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return ImageOrderDialog.flavors[0].equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return component;
	}
}
