package de.bramezo.scan;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Drag payload that carries the dragged component itself, within this VM, in the flavor
 * ImageOrderDialog.flavors that the drop targets accept.
 */
class ComponentTransferable implements Transferable
{
	private JComponent component;

	public ComponentTransferable(JComponent component)
	{
		this.component = component;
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
