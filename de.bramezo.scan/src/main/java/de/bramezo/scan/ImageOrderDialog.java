/*
 * Lets the user check and reorder scanned page images, showing a scaled thumbnail for each file.
 * The current order lives in the list handed in by the caller, which is reordered in place. The
 * first paint schedules makeUI, which reads the files and builds a grid of draggable labels. Every
 * reorder (a sort button, a drop, a delete) edits the lists and rebuilds the whole grid by calling
 * makeUI again. Rotations are written back into the image files and recorded per file in
 * rotateInfo, which the caller reads through getRotateInfo.
 */
package de.bramezo.scan;

import de.bramezo.gui.PartitionedPanel;
import de.bramezo.gui.TitledPanel;
import de.bramezo.gui.dnd.DnDUtilities;
import de.bramezo.gui.dnd.DragComponent;
import de.bramezo.gui.dnd.DropComponent;
import de.bramezo.log.Log;
import de.bramezo.util.Localizer;
import de.bramezo.util.rcp.ImageUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ImageOrderDialog extends JDialog
{
	private static final Log LOG = Log.getLogger(ImageOrderDialog.class);
	/**
	 * The caller's own list, not a copy, so the order chosen here is what the caller sees
	 * afterwards; drops, sorts and deletes all change it.
	 */
	private List<File> imageFiles;
	/**
	 * Snapshot of the order as passed in. Both sort methods rebuild from it, so a sort discards
	 * any drag-and-drop reordering, and only delete changes it.
	 */
	private List<File> originalImageFiles;
	/**
	 * Thumbnails keyed by file, so rebuilding the grid reads and scales each file only once;
	 * rotate replaces the entry.
	 */
	private Map<File, BufferedImage> images = new HashMap<File, BufferedImage>();
	/**
	 * Last angle in degrees chosen per file (90, 180 or 270). A second rotation of the same file
	 * overwrites the value, while the file on disk carries both turns.
	 */
	private Map<File, Integer> rotateInfo = new HashMap<File, Integer>();
	/**
	 * Set on the first paint so makeUI is scheduled just once.
	 */
	private boolean initialPaint;
	
	public ImageOrderDialog(Window parent, List<File> imageFiles)
	{
		super(parent);
		setModal(true);
		this.imageFiles = imageFiles;
		originalImageFiles = new ArrayList<File>(imageFiles);
		// Placeholder shown until makeUI replaces the content pane.
		getContentPane().add(new JLabel("Loading images"));
	}
	public Map<File, Integer> getRotateInfo()
	{
		return rotateInfo;
	}
	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
	}
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		// The grid is built after the dialog is first painted, when getWidth gives its real size
		// and the placeholder is already on screen; invokeLater lets this paint finish before the
		// slow image loading starts.
		if(!initialPaint)
		{
			initialPaint = true;
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						makeUI();
					}
					catch (IOException e)
					{
						LOG.error("", e);
					}
				}
			});
		}
	}
	public void makeUI() throws IOException
	{
		int width = getWidth();
		TitledPanel tpanel = new TitledPanel(getString("ImageOrderDialog.helptitle.text"));
		PartitionedPanel buttons = new PartitionedPanel(3);
		JButton sort162534 = new JButton(getString("sort162534.text"));
		sort162534.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				sort162534();
			}
		});
		buttons.add(sort162534);
		JButton sort142536 = new JButton(getString("sort142536.text"));
		sort142536.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				sort142536();
			}
		});
		buttons.add(sort142536);
		JPanel cpanel = new JPanel();
		cpanel.setLayout(new BorderLayout());
		// One column per 300 pixels of dialog width, the thumbnail width used below; a 950-pixel
		// dialog gives 950 / 300 = 3 columns.
		PartitionedPanel panel = new PartitionedPanel(width / 300);
		JScrollPane spane = new JScrollPane(panel);
		cpanel.add(buttons, BorderLayout.NORTH);
		cpanel.add(spane, BorderLayout.CENTER);
		tpanel.setComponent(cpanel);
		panel.breakRow();
		// Labels are added in the current order of imageFiles, which is how every reorder becomes
		// visible.
		for(int i = 0; i < imageFiles.size(); i++)
		{
			final File file = imageFiles.get(i);
			BufferedImage image = images.get(file);
			if(image == null)
			{
				image = ImageIO.read(file);
				image = ImageUtilities.scaleImage(image, 300, 400, AffineTransformOp.TYPE_BICUBIC);
				images.put(file, image);
			}
			final DragLabel dlabel = new DragLabel(new ImageIcon(image));
			// The label carries its file so a drop can find both files in imageFiles.
			dlabel.putClientProperty("file", file);
			panel.add(dlabel);
			final BufferedImage img = image;
			dlabel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					super.mouseClicked(e);
					if(SwingUtilities.isRightMouseButton(e))
					{
						showContextMenu(dlabel,file,img,e.getX(),e.getY());
					}
				}
			});
		}
		// The new panel replaces everything: the placeholder on the first call, the previous grid
		// on later ones.
		getContentPane().removeAll();
		getContentPane().add(tpanel);
		revalidate();
	}
	/**
	 * Interleaves the first and the second half of the original order (1,4,2,5,3,6).
	 */
	protected void sort142536()
	{
		int totalCount = originalImageFiles.size();
		// Zero or one file leaves the order unchanged and skips the rebuild.
		if(totalCount <= 1) return;
		imageFiles.clear();
		// Size of the first half, rounded up: 5 files give 2 + 1 = 3. For 5 files, i = 0 adds
		// positions 0 and 3, i = 1 adds 1 and 4, and then the odd middle file 2 follows, giving
		// 0,3,1,4,2.
		int halb = (totalCount / 2 + (totalCount % 2));
		for(int i = 0; i < totalCount / 2; i++)
		{
			imageFiles.add(originalImageFiles.get(i));
			imageFiles.add(originalImageFiles.get(halb + i));
		}
		if((totalCount % 2) > 0)
		{
			imageFiles.add(originalImageFiles.get(totalCount / 2));
		}
		try
		{
			makeUI();
		} catch (IOException e1)
		{
			LOG.error("", e1);
		}
	}
	/**
	 * Prints twelve names, odd numbers first and then even, followed by the result of sort142536.
	 * Here halb is 6, so each step pairs file i with file 6 + i, interleaving them back into 1 to
	 * 12 order.
	 */
	public static void main(String[] args)
	{
		List<File> imageFiles = new ArrayList<File>();
		for(int i=1; i<=12; i+= 2)
		{
			imageFiles.add(new File("jscan_" + i + ".pdf"));
		}
		for(int i=2; i<=12; i+= 2)
		{
			imageFiles.add(new File("jscan_" + i + ".pdf"));
		}
		for(int i=0; i<imageFiles.size(); i++)
		{
			System.out.println(imageFiles.get(i));
		}
		ImageOrderDialog dlg = new ImageOrderDialog(null, imageFiles);
		dlg.sort142536();
		System.out.println();
		for(int i=0; i<dlg.imageFiles.size(); i++)
		{
			System.out.println(dlg.imageFiles.get(i));
		}
	}
	/**
	 * Alternates pages from the front and the back of the original order (1,6,2,5,3,4).
	 */
	protected void sort162534()
	{
		int totalCount = originalImageFiles.size();
		if(totalCount <= 1) return;
		imageFiles.clear();
		// Pairs the i-th file from the front with the i-th from the back. For 5 files the steps
		// add positions 0 and 4, then 1 and 3, and the odd middle file 2 ends the list.
		for(int i = 0; i < totalCount / 2; i++)
		{
			imageFiles.add(originalImageFiles.get(i));
			imageFiles.add(originalImageFiles.get(totalCount - i - 1));
		}
		if((totalCount % 2) > 0)
		{
			imageFiles.add(originalImageFiles.get(totalCount / 2));
		}
		try
		{
			makeUI();
		} catch (IOException e1)
		{
			LOG.error("", e1);
		}
	}
	/**
	 * Looks up the localized text for key, with no arguments to insert.
	 */
	private String getString(String key)
	{
		Localizer localizer= Localizer.getInstance("/localization/de.bramezo.scan");
		return localizer.getString(key, new String[0]);
	}
	/**
	 * Offers three rotations and a delete for one thumbnail; the menu opens 5 pixels right of and
	 * below the click point.
	 */
	protected void showContextMenu(final JLabel label, final File file, final BufferedImage image, int x, int y)
	{
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction(getString("rotate.right.text"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				rotate(label, file, 90);
			}
		});
		menu.add(new AbstractAction(getString("rotate.updown.text"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				rotate(label, file, 180);
			}
		});
		menu.add(new AbstractAction(getString("rotate.left.text"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				rotate(label, file, 270);
			}
		});
		menu.add(new AbstractAction(getString("DELETE.text"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				delete(file);
			}
		});
		menu.show(label, x + 5, y + 5);
	}
	protected void rotate(final JLabel label, final File file, int grad)
	{
		try
		{
		// The full-size file is rotated and written back over itself as TIFF, so the change is
		// permanent. Only then is the thumbnail rescaled from the rotated image and the label's
		// icon swapped, without rebuilding the grid.
		BufferedImage image = ImageIO.read(file);
		image = ImageUtilities.rotateImage(image, grad);
		ImageIO.write(image, "tiff", file);
		image = ImageUtilities.scaleImage(image, 300, 400, AffineTransformOp.TYPE_BICUBIC);
		images.put(file, image);
		label.setIcon(new ImageIcon(image));
		rotateInfo.put(file, grad);
		revalidate();
		} catch (IOException e)
		{
			LOG.error("", e);
		}
	}
	protected void delete(File file)
	{
		try
		{
			// Removing the file from both lists keeps it out of later sorts; the file itself stays
			// on disk, and its cached thumbnail stays in images.
			imageFiles.remove(file);
			originalImageFiles.remove(file);
			makeUI();
		} catch (IOException e)
		{
			LOG.error("", e);
		}
	}
	/**
	 * Thumbnail label that is both drag source and drop target, offering and accepting only moves.
	 * Dropping one label on another moves the dragged label's file within imageFiles.
	 */
	class DragLabel extends JLabel implements DragComponent, DropComponent
	{
		public DragLabel(ImageIcon imageIcon)
		{
			super(imageIcon);
			DnDUtilities.init(this);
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
			return new ComponentTransferable(this);
		}
		@Override
		public int getDragActions()
		{
			return DnDConstants.ACTION_MOVE;
		}
		@Override
		public Component getComponent()
		{
			return this;
		}
		@Override
		public void dragDropEnd(DragSourceDropEvent e)
		{
		}
		@Override
		public boolean isDropOK(List flavor, Point p)
		{
			return true;
		}
		@Override
		public void move(DropTargetDropEvent e, DataFlavor flavor, Object o)
		{
			// A label dropped on itself changes nothing.
			if(o == this) return;
			
			File target = (File) getClientProperty("file");
			DragLabel dlabel = (DragLabel) o;
			File source = (File) dlabel.getClientProperty("file");
			
			// sindex is taken before the removal and tindex after it, so dragging forward puts the
			// file after the target and dragging back puts it before. In A,B,C,D, dropping A onto
			// C gives sindex 0 and tindex 1 then 2, yielding B,C,A,D; dropping D onto B gives
			// sindex 3 and tindex 1, yielding A,D,B,C.
			int sindex = imageFiles.indexOf(source);
			imageFiles.remove(source);
			int tindex = imageFiles.indexOf(target);
			if(sindex <= tindex) ++tindex;
			imageFiles.add(tindex, source);
			try
			{
				makeUI();
			} catch (IOException e1)
			{
				LOG.error("", e1);
			}
		}
		@Override
		public void copy(DropTargetDropEvent e, DataFlavor flavor, Object o)
		{
			
		}
		@Override
		public int getDropActions()
		{
			return DnDConstants.ACTION_MOVE;
		}
		@Override
		public List getAcceptedDropFlavors(List list)
		{
			// Only the single JVM-local flavor from flavors is accepted, whatever list is passed
			// in.
			List<DataFlavor> flavor = new ArrayList<DataFlavor>();
			flavor.add(flavors[0]);
			return flavor;
		}
	}

	/**
	 * Flavor for a JComponent passed within this JVM.
	 */
	static DataFlavor flavors[] = { new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + JComponent.class.getName(), null) };
}
