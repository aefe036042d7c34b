package de.bramezo.gui;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JPanel;

/**
 * Panel that can be docked by drag and drop.
 */
public class DockablePanel extends JPanel
{
	/**
	 * The docking flavor, filled by the first ComponentTransferable.
	 */
	public static DataFlavor[] flavors = new DataFlavor[1];
}
