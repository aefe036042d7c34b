/*
 * Drag source for a dockable tab that offers only a move of draggedComponent, labelled with the
 * tab's text.
 */
package de.bramezo.gui;

import de.bramezo.gui.dnd.DragComponent;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JComponent;

class DockDragComponent implements DragComponent
{
	Component comp;
	Component draggedComponent;
	public DockDragComponent(Component c, Component draggedComponent)
	{
		comp = c;
		this.draggedComponent = draggedComponent;
	}

	@Override
	public boolean isStartDragOK(DragGestureEvent e) 
	{
		return true;
	}
	
	@Override
	public DragSourceListener getDragSourceListener() 
	{
		return null;
	}

	@Override
	public Transferable getTransferable() 
	{
		String text = "";
		// comp must be a DockableTabButton or a child of one; any other component fails the cast.
		if(comp.getParent() instanceof DockableTabButton)
		{
			text = ((DockableTabButton)comp.getParent()).getText();
		}
		else
		{
			text = ((DockableTabButton)comp).getText();
		}
				
		// The transferred component is draggedComponent; comp only supplies the title and acts as
		// the drag source.
		return new ComponentTransferable((JComponent)draggedComponent, text);
	}

	@Override
	public int getDragActions() 
	{
		return DnDConstants.ACTION_MOVE;
	}

	@Override
	public Component getComponent() 
	{
		return comp;
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent e) 
	{
		if(e.getDropSuccess())
		{
		}
	}
}
