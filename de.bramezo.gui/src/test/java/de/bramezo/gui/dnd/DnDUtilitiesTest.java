/*
 * Drags between real labels with a java.awt.Robot to test DnDUtilities. A drop hands the
 * transferred text to the target's move method, a refusing target gets nothing, and the source is
 * told that the drag ended either way. Three labels sit side by side in one frame, and each one
 * both drags its own text and takes dropped text. The Robot moves the real mouse, so the test
 * needs a display.
 */
package de.bramezo.gui.dnd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DnDUtilitiesTest
{
	/**
	 * The only flavor a label takes, matching the StringSelection it drags.
	 */
	static final DataFlavor FLAVOR = DataFlavor.stringFlavor;

	/**
	 * A label that drags its text and takes dropped text.
	 */
	static class Label extends JLabel implements DragComponent, DropComponent
	{
		/**
		 * Written by the drag and drop callbacks and read by the test thread, hence volatile.
		 */
		volatile Object dropped;
		volatile boolean accept = true;
		volatile boolean ended;

		Label(String text)
		{
			super(text);
			// Registers the label with DnDUtilities as both drag and drop component.
			DnDUtilities.init(this);
		}

		public boolean isStartDragOK(DragGestureEvent e) { return true; }
		public DragSourceListener getDragSourceListener() { return null; }
		public Transferable getTransferable() { return new StringSelection(getText()); }
		public int getDragActions() { return DnDConstants.ACTION_MOVE; }
		public Component getComponent() { return this; }
		public void dragDropEnd(DragSourceDropEvent e) { ended = true; }
		/**
		 * Returns the accept field, so label2 can refuse a drop.
		 */
		public boolean isDropOK(List flavors, Point p) { return accept; }
		/**
		 * Only move stores the data, since both sides offer only ACTION_MOVE.
		 */
		public void move(DropTargetDropEvent e, DataFlavor flavor, Object o) { dropped = o; }
		public void copy(DropTargetDropEvent e, DataFlavor flavor, Object o) { }
		public int getDropActions() { return DnDConstants.ACTION_MOVE; }
		public List getAcceptedDropFlavors(List list) { return Collections.singletonList(FLAVOR); }
	}

	private void drag(Robot robot, Component from, Component to) throws Exception
	{
		Point a = from.getLocationOnScreen();
		Point b = to.getLocationOnScreen();
		// Presses 20 pixels inside the source, so the press lands on the label.
		robot.mouseMove(a.x + 20, a.y + 20);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps, 30 ms apart, each covering a twentieth of the distance: labels 200 pixels
		// apart move 10 pixels a step.
		for(int i = 1; i <= 20; i++)
		{
			robot.mouseMove(a.x + 20 + (b.x - a.x) * i / 20, a.y + 20 + (b.y - a.y) * i / 20);
			robot.delay(30);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Leaves time for the drop and for dragDropEnd to run before the fields are read.
		robot.delay(500);
	}

	@Test
	void dragHandsTheDataToTheDropComponentUnlessItRefuses() throws Exception
	{
		Label[] labels = new Label[3];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame();
			frame[0].getContentPane().setLayout(new GridLayout(1, 3));
			for(int i = 0; i < 3; i++)
			{
				labels[i] = new Label("label" + i);
				frame[0].getContentPane().add(labels[i]);
			}
			labels[2].accept = false;
			// 600 pixels across a 1 by 3 grid gives each label about 200 pixels.
			frame[0].setBounds(100, 100, 600, 100);
			frame[0].setVisible(true);
		});
		Robot robot = new Robot();
		robot.setAutoDelay(10);
		// Waits for the frame to be on screen before the label positions are read.
		robot.delay(500);
		drag(robot, labels[0], labels[1]);
		// label1 received label0's text, and label0 saw the drag end.
		assertArrayEquals(new Object[]{"label0", true}, new Object[]{labels[1].dropped, labels[0].ended});
		drag(robot, labels[1], labels[2]);
		// label2 refuses, so nothing is dropped, yet the source still gets dragDropEnd.
		assertNull(labels[2].dropped);
		assertTrue(labels[1].ended);
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}
}
