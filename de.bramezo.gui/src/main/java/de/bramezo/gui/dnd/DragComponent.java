package de.bramezo.gui.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;

/**
 * A component that can be dragged; DnDUtilities.init makes it one.
 */
public interface DragComponent
{
	boolean isStartDragOK(DragGestureEvent e);

	/**
	 * An extra listener for the drag, or null.
	 */
	DragSourceListener getDragSourceListener();

	Transferable getTransferable();

	/**
	 * DnDConstants actions the drag offers.
	 */
	int getDragActions();

	Component getComponent();

	void dragDropEnd(DragSourceDropEvent e);
}
