/*
 * Drives SettingsDialog through its table and buttons. OK is expected to write the types file's
 * path to the configuration file and the edited types to the types file, a types file that cannot
 * be parsed shows an empty table, and a save that fails leaves the dialog open. Choosing another
 * types file through the path chooser switches the table to that file. find, the depth-first
 * component search, is also used by the other tests of the program.
 */
package de.bramezo.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsDialogTest
{
	@TempDir
	File dir;

	/**
	 * Returns the first match of a depth-first search in component order, or null. With a text it
	 * casts the match to AbstractButton and compares its text or action command, so a non-null
	 * text only works with button types; any other type throws ClassCastException.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for(Component child : c.getComponents())
		{
			if(type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())
					|| text.equals(((AbstractButton) child).getActionCommand())))
				return type.cast(child);
			// A match within a child's subtree is returned before any later sibling is looked at.
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	@Test
	void editsTypesAndSavesThemOnOk() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		File docTypes = new File(dir, "docTypes.xml");
		// The sample holds three types, Rechnung first.
		Files.copy(new File("docTypes.xml.sample").toPath(), docTypes.toPath());
		File conf = new File(dir, "config.properties");
		SettingsDialog dlg = new SettingsDialog(docTypes, conf, new Properties());
		JTable table = find(dlg, JTable.class, null);
		assertEquals(3, table.getRowCount());
		assertEquals("Rechnung", table.getValueAt(0, 0));

		// One type goes and the ADD below brings one back, so the count is three again after
		// saving.
		find(dlg, AbstractButton.class, "REMOVE").doClick();
		// sorted by name, the new type without one comes first and is the one selected
		table.getRowSorter().toggleSortOrder(0);
		find(dlg, AbstractButton.class, "ADD").doClick();
		assertEquals(null, table.getValueAt(table.getSelectedRow(), 0));
		find(dlg, AbstractButton.class, "+").doClick();
		find(dlg, AbstractButton.class, "OK").doClick();
		dlg.dispose();

		Properties saved = new Properties();
		// The configuration file is written by the OK click.
		saved.load(new FileInputStream(conf));
		assertEquals(docTypes.getPath(), saved.getProperty("docTypes.file"));
		dlg = new SettingsDialog(docTypes, conf, saved);
		table = find(dlg, JTable.class, null);
		assertEquals(3, table.getRowCount());
		// Unsorted again, Kontoauszug now leads where Rechnung did, and the nameless new type is
		// saved last, at row 2.
		assertEquals("Kontoauszug", table.getValueAt(0, 0));
		assertEquals(null, table.getValueAt(2, 0));
		table.setRowSelectionInterval(2, 2);
		// This only checks that a "-" button exists with the new row selected.
		assertNotNull(find(dlg, AbstractButton.class, "-"));
		dlg.dispose();
	}

	@Test
	void unreadableTypesFileIsEditedAsEmptyAndAFailedSaveKeepsTheDialogOpen() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		File docTypes = new File(dir, "docTypes.xml");
		// The unclosed Type element makes the file unparsable, so the table starts empty.
		Files.writeString(docTypes.toPath(), "<DocTypes><Type></DocTypes>");
		// a folder where the configuration file should be cannot be written
		File conf = new File(dir, "config.properties");
		conf.mkdir();
		SettingsDialog dlg = new SettingsDialog(docTypes, conf, new Properties());
		JTable table = find(dlg, JTable.class, null);
		assertEquals(0, table.getRowCount());
		find(dlg, AbstractButton.class, "ADD").doClick();
		assertEquals(1, table.getRowCount());
		// The dialog is shown so that still being visible after OK proves the failed save kept it
		// open.
		dlg.setVisible(true);
		find(dlg, AbstractButton.class, "OK").doClick();
		assertTrue(dlg.isVisible());

		// the buttons then change the types file chosen through "..."
		File other = new File(dir, "other.xml");
		Files.copy(new File("docTypes.xml.sample").toPath(), other.toPath());
		// selectPath shows a modal chooser, so it is queued on the event thread and the test
		// thread polls, up to 100 times at 50 ms, for a showing chooser.
		SwingUtilities.invokeLater(dlg::selectPath);
		JFileChooser chooser = null;
		for(int i = 0; i < 100 && chooser == null; i++)
		{
			Thread.sleep(50);
			for(Window w : Window.getWindows())
				chooser = chooser == null && w.isShowing() ? find(w, JFileChooser.class, null) : chooser;
		}
		JFileChooser shown = chooser;
		// Approving on the event thread closes the chooser and lets selectPath continue.
		SwingUtilities.invokeAndWait(() -> {
			shown.setSelectedFile(other);
			shown.approveSelection();
		});
		// This empty task only returns once the events queued by the approval have run, so the
		// table already shows the chosen file.
		SwingUtilities.invokeAndWait(() -> {
		});
		find(dlg, AbstractButton.class, "ADD").doClick();
		// other.xml holds the sample's three types, and ADD makes four; the row added for the
		// broken file is gone.
		assertEquals(4, table.getRowCount());
		assertEquals(null, table.getValueAt(table.getSelectedRow(), 0));
		dlg.dispose();
	}
}
