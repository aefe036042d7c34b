package de.bramezo.gui.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;

/**
 * A component that takes drops; DnDUtilities.init makes it one.
 */
public interface DropComponent
{
	/**
	 * @param flavors the accepted flavors the drag offers
	 * @param p the location in the component
	 */
	boolean isDropOK(List flavors, Point p);

	/**
	 * Takes the dropped data object of a move.
	 */
	void move(DropTargetDropEvent e, DataFlavor flavor, Object o);

	/**
	 * Takes the dropped data object of a copy.
	 */
	void copy(DropTargetDropEvent e, DataFlavor flavor, Object o);

	/**
	 * DnDConstants actions the component takes.
	 */
	int getDropActions();

	/**
	 * @param flavors the flavors the drag offers
	 * @return the flavors this component takes
	 */
	List getAcceptedDropFlavors(List flavors);

	Component getComponent();
}
