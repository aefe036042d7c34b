/*
 * Writes five small TIFF pages and drives ImageOrderDialog directly rather than through the mouse.
 * The list handed to the dialog is the one asserted on, so the two sort methods and the drop
 * handling reorder the caller's list in place. A drop is replayed by taking a label's drag payload
 * and passing it to another label's move, and a rotation rewrites the page's file on disk and
 * records the angle per file.
 */
package de.bramezo.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageOrderDialogTest
{
	@TempDir
	File dir;

	/**
	 * Depth first in component order; the move check below relies on this order matching the
	 * current page order.
	 */
	private static void labels(Container c, List<ImageOrderDialog.DragLabel> found)
	{
		for(Component child : c.getComponents())
		{
			if(child instanceof ImageOrderDialog.DragLabel)
				found.add((ImageOrderDialog.DragLabel) child);
			else if(child instanceof Container)
				labels((Container) child, found);
		}
	}

	/**
	 * Files are named 1.tif to 5.tif, so the first character is the page number.
	 */
	private static List<String> names(List<File> files)
	{
		List<String> names = new ArrayList<String>();
		for(File f : files)
			names.add(f.getName().substring(0, 1));
		return names;
	}

	@Test
	void sortsMovesAndRotatesPages() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		List<File> files = new ArrayList<File>();
		for(int i = 1; i <= 5; i++)
		{
			// white pages with a black corner at the top left
			BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.WHITE);
			// The image starts black; the two white rectangles leave only the 10 by 10 square at
			// the top left black, which later shows which way a page was turned.
			g.fillRect(10, 0, 30, 60);
			g.fillRect(0, 10, 40, 50);
			files.add(new File(dir, i + ".tif"));
			ImageIO.write(image, "tiff", files.get(i - 1));
		}
		ImageOrderDialog dlg = new ImageOrderDialog(null, files);
		dlg.setSize(1024, 768);
		// From 1,2,3,4,5 pages are taken alternately from the front and the back: 1,5,2,4,3. The
		// next call's result 1,4,2,5,3 is the halves of the original 1 to 5 interleaved, not of
		// the order just produced.
		dlg.sort162534();
		assertEquals(List.of("1", "5", "2", "4", "3"), names(files));
		dlg.sort142536();
		assertEquals(List.of("1", "4", "2", "5", "3"), names(files));

		// dragging the last page onto the second puts it before that one
		List<ImageOrderDialog.DragLabel> labels = new ArrayList<ImageOrderDialog.DragLabel>();
		// Labels are collected after sorting, so index 4 is page 3 and index 1 is page 4.
		labels(dlg.getContentPane(), labels);
		// a page names the flavor it takes before any drag has started
		List<?> accepted = labels.get(1).getAcceptedDropFlavors(List.of());
		assertSame(ImageOrderDialog.flavors[0], accepted.get(0));
		Object dropped = labels.get(4).getTransferable().getTransferData(ImageOrderDialog.flavors[0]);
		assertSame(labels.get(4), dropped);
		// Page 3 goes in before page 4: 1,4,2,5,3 becomes 1,3,4,2,5.
		labels.get(1).move(null, ImageOrderDialog.flavors[0], dropped);
		assertEquals(List.of("1", "3", "4", "2", "5"), names(files));

		File first = files.get(0);
		// A turn of 90 degrees makes the 40 by 60 page 60 wide, and the black corner moves from
		// the top left to the top right, so 55,4 is black and 4,4 white.
		dlg.rotate(labels.get(0), first, 90);
		BufferedImage turned = ImageIO.read(first);
		assertEquals(60, turned.getWidth());
		assertEquals(Color.BLACK.getRGB(), turned.getRGB(55, 4));
		assertEquals(Color.WHITE.getRGB(), turned.getRGB(4, 4));
		// The angle is kept per file, looked up here by the rotated file.
		assertEquals(90, dlg.getRotateInfo().get(first));
		dlg.dispose();
	}
}
