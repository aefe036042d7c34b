/*
 * init hooks a component into AWT drag and drop according to the interfaces it implements. A drag
 * component gets a gesture recognizer that starts the drag with the component's Transferable. A
 * drop component gets a DropTarget whose listener checks each drag position. Both that check and
 * the drop use getDropFlavors together with the intersection of the user's action and the
 * component's drop actions. The drop then hands the data of the first usable flavor to move or
 * copy.
 */
package de.bramezo.gui.dnd;

import de.bramezo.log.Log;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects DragComponents and DropComponents to AWT drag and drop.
 */
public class DnDUtilities
{
	private static final Log LOG = Log.getLogger(DnDUtilities.class);

	/**
	 * Makes the component a drag source if it is a DragComponent and a drop target if it is a
	 * DropComponent.
	 */
	public static void init(Component comp)
	{
		if(comp instanceof DragComponent)
		{
			final DragComponent drag = (DragComponent) comp;
			// Registered on the component returned by getComponent, which may differ from the one
			// passed in.
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(drag.getComponent(), drag.getDragActions(),
					new DragGestureListener()
					{
						@Override
						public void dragGestureRecognized(DragGestureEvent e)
						{
							// A null cursor lets AWT use its default drag cursors; a new
							// SourceListener is made for each drag.
							if(drag.isStartDragOK(e))
								e.startDrag(null, drag.getTransferable(), new SourceListener(drag));
						}
					});
		}
		if(comp instanceof DropComponent)
		{
			DropComponent drop = (DropComponent) comp;
			new DropTarget(drop.getComponent(), drop.getDropActions(), new TargetListener(drop), true);
		}
	}

	/**
	 * The flavors offered that the component accepts and takes at this point; empty when the drop
	 * is not OK.
	 */
	static List<DataFlavor> getDropFlavors(DropComponent drop, List<DataFlavor> offered, Point p)
	{
		List<DataFlavor> flavors = new ArrayList<DataFlavor>();
		List accepted = drop.getAcceptedDropFlavors(offered);
		// Example: offered A, B, C and accepted B, D, null give B alone, since null and unoffered
		// entries drop out. The order of the accepted list decides which flavor a drop uses.
		if(accepted != null)
		{
			for(Object o : accepted)
			{
				if(o != null && offered.contains(o))
					flavors.add((DataFlavor) o);
			}
		}
		// isDropOK is only asked with at least one flavor.
		if(flavors.isEmpty() || !drop.isDropOK(flavors, p))
			flavors.clear();
		return flavors;
	}

	/**
	 * Hands the drag's events on to the component's own listener, and the drop's end also to the
	 * component.
	 */
	static class SourceListener implements DragSourceListener
	{
		private DragComponent drag;
		private DragSourceListener listener;

		SourceListener(DragComponent drag)
		{
			this.drag = drag;
			listener = drag.getDragSourceListener();
		}

		@Override
		public void dragEnter(DragSourceDragEvent e)
		{
			if(listener != null)
				listener.dragEnter(e);
		}

		@Override
		public void dragOver(DragSourceDragEvent e)
		{
			if(listener != null)
				listener.dragOver(e);
		}

		@Override
		public void dropActionChanged(DragSourceDragEvent e)
		{
			if(listener != null)
				listener.dropActionChanged(e);
		}

		@Override
		public void dragExit(DragSourceEvent e)
		{
			if(listener != null)
				listener.dragExit(e);
		}

		@Override
		public void dragDropEnd(DragSourceDropEvent e)
		{
			if(listener != null)
				listener.dragDropEnd(e);
			// The component hears the end of every drag, after the extra listener.
			drag.dragDropEnd(e);
		}
	}

	static class TargetListener extends DropTargetAdapter
	{
		private DropComponent drop;

		TargetListener(DropComponent drop)
		{
			this.drop = drop;
		}

		@Override
		public void dragEnter(DropTargetDragEvent e)
		{
			check(e);
		}

		@Override
		public void dragOver(DropTargetDragEvent e)
		{
			check(e);
		}

		private void check(DropTargetDragEvent e)
		{
			// Example: user MOVE with drop actions COPY_OR_MOVE gives MOVE; user MOVE with only
			// COPY gives ACTION_NONE, and the drag is rejected.
			int action = e.getDropAction() & drop.getDropActions();
			if(action == DnDConstants.ACTION_NONE || getDropFlavors(drop, e.getCurrentDataFlavorsAsList(), e.getLocation()).isEmpty())
				e.rejectDrag();
			else
				e.acceptDrag(action);
		}

		@Override
		public void drop(DropTargetDropEvent e)
		{
			int action = e.getDropAction() & drop.getDropActions();
			List<DataFlavor> flavors = getDropFlavors(drop, e.getCurrentDataFlavorsAsList(), e.getLocation());
			if(action == DnDConstants.ACTION_NONE || flavors.isEmpty())
			{
				e.rejectDrop();
				return;
			}
			// The drop must be accepted before its data may be fetched.
			e.acceptDrop(action);
			try
			{
				DataFlavor flavor = flavors.get(0);
				Object o = e.getTransferable().getTransferData(flavor);
				// Any action with the MOVE bit goes to move; every other accepted action goes to
				// copy.
				if((action & DnDConstants.ACTION_MOVE) != 0)
					drop.move(e, flavor, o);
				else
					drop.copy(e, flavor, o);
				e.dropComplete(true);
			}
			catch(Exception ex)
			{
				// A failure while fetching the data or in move or copy is logged and ends the drop
				// as failed.
				LOG.error("Drop failed", ex);
				e.dropComplete(false);
			}
		}
	}
}
