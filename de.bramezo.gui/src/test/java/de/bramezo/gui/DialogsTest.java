/*
 * Drives the package's dialogs from the test thread: each test brings a dialog up off the test
 * thread, waits for its window, types and clicks on the event dispatch thread, then checks what
 * the dialog returned or stored. Dialogs whose show or click blocks are started with invokeLater
 * or clickLater, so the test thread stays free to answer them, while non-blocking steps go through
 * onEdt. GuiTestSupport supplies the parent frame and disposes every window after each test. The
 * program handler test runs a shell script through /bin/sh.
 */
package de.bramezo.gui;

import static de.bramezo.gui.GuiTestSupport.button;
import static de.bramezo.gui.GuiTestSupport.clickLater;
import static de.bramezo.gui.GuiTestSupport.find;
import static de.bramezo.gui.GuiTestSupport.onEdt;
import static de.bramezo.gui.GuiTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialogsTest extends GuiTestSupport
{
	/**
	 * A fresh folder for each test, deleted by JUnit afterwards; the file dialogs list it and the
	 * handler test keeps its script there.
	 */
	@TempDir
	Path tmp;

	/**
	 * Answers the option pane that comes up with the button of that text.
	 */
	static void answer(String text) throws Exception
	{
		// Finds the first showing window holding an option pane, waiting up to 5 s, and clicks the
		// button whose text or action command matches; the click runs on the EDT and returns once
		// it has been handled.
		Window w = waitForWindow(JOptionPane.class);
		onEdt(() -> button(w, text).doClick());
	}

	static void waitClosed(Window w) throws Exception
	{
		// Polls every 50 ms for at most 100 rounds, about 5 s, then fails if the window still
		// shows.
		for(int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(50);
		assertFalse(w.isShowing());
	}

	@Test
	void fileDialogFiltersAndAsksBeforeOverwritingAndChoosesDirectories() throws Exception
	{
		// Only a.pdf passes the filter below; b.txt is there to be left out.
		File pdf = Files.writeString(tmp.resolve("a.pdf"), "x").toFile();
		Files.writeString(tmp.resolve("b.txt"), "y");
		ResourceBundle bundle = ResourceBundle.getBundle("bramezo/gui/EFileDialog");
		EFileDialog[] dlg = new EFileDialog[1];
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File f)
			{
				return f.getName().endsWith(".pdf");
			}

			public String getDescription()
			{
				return "PDF";
			}
		};
		onEdt(() -> {
			// FILEMODE with SAVE, so choosing a file that already exists brings up a question
			// first.
			dlg[0] = new EFileDialog(frame, "", EFileDialog.FILEMODE, EFileDialog.SAVE, null);
			dlg[0].setDirectory(tmp.toFile());
			dlg[0].setFileFilter(filter);
		});
		// With the filter set, the list holds one entry: of a.pdf and b.txt, only a.pdf ends with
		// .pdf.
		assertEquals(1, find(dlg[0], JList.class, l -> true).getModel().getSize());
		// show blocks while the modal dialog is open, so it runs later on the EDT and the test
		// thread waits for the window instead.
		SwingUtilities.invokeLater(dlg[0]::show);
		waitForWindow(EFileDialog.class);
		onEdt(() -> find(dlg[0], JTextField.class, t -> true).setText("a.pdf"));
		// The save button opens a modal question, so it is clicked later; through onEdt the test
		// thread would wait until the question was answered.
		clickLater(button(dlg[0], bundle.getString("filemode.save.ok.button")));
		// Answering no leaves the dialog open for another choice.
		answer(bundle.getString("NO"));
		assertTrue(dlg[0].isShowing());
		// closing the question keeps the file too
		clickLater(button(dlg[0], bundle.getString("filemode.save.ok.button")));
		Window question = waitForWindow(JOptionPane.class);
		// Closes the question through its window rather than through a button, as a user closing
		// it would.
		onEdt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		waitClosed(question);
		// Waiting for an empty task on the EDT lets the events the closing set off run before the
		// dialog is checked.
		onEdt(() -> {
		});
		assertTrue(dlg[0].isShowing());
		clickLater(button(dlg[0], bundle.getString("filemode.save.ok.button")));
		// Yes accepts the overwrite; the dialog closes and reports a.pdf as an absolute file.
		answer(bundle.getString("YES"));
		waitClosed(dlg[0]);
		assertEquals(pdf.getAbsoluteFile(), dlg[0].getSelectedFile());

		onEdt(() -> {
			// DIRECTORYMODE with OPEN: confirming with nothing picked yields the folder being
			// shown.
			dlg[0] = new EFileDialog(frame, "", EFileDialog.DIRECTORYMODE, EFileDialog.OPEN, null);
			dlg[0].setDirectory(tmp.toFile());
		});
		SwingUtilities.invokeLater(dlg[0]::show);
		waitForWindow(EFileDialog.class);
		// No question is expected here, so the click can run through onEdt.
		onEdt(() -> button(dlg[0], bundle.getString("directorymode.open.ok.button")).doClick());
		assertEquals(tmp.toFile().getAbsoluteFile(), dlg[0].getSelectedFile());

		// another file type relists the folder shown, which is gone by then
		File gone = Files.createDirectory(tmp.resolve("gone")).toFile();
		// The folder is deleted after it is set and before the filter change relists it. An
		// exception there would come back from onEdt and fail the test.
		onEdt(() -> {
			dlg[0] = new EFileDialog(frame, "", EFileDialog.FILEMODE, EFileDialog.OPEN, null);
			dlg[0].setDirectory(gone);
			gone.delete();
			dlg[0].setFileFilter(filter);
		});
		assertEquals(filter, dlg[0].getSelectedFileFilter());
	}

	@Test
	void userPasswordDialogGivesWhatWasTypedAndNullAfterCancel() throws Exception
	{
		UserPasswordDialog[] dlg = new UserPasswordDialog[2];
		for(int i = 0; i < 2; i++)
		{
			int n = i;
			// Built later on the EDT; the test thread then waits for the window to show.
			SwingUtilities.invokeLater(() -> dlg[n] = new UserPasswordDialog(frame));
			Window w = waitForWindow(UserPasswordDialog.class);
			onEdt(() -> {
				// JPasswordField extends JTextField, so the predicate leaves it out to reach the
				// user name field.
				find(w, JTextField.class, t -> !(t instanceof JPasswordField)).setText("anna");
				find(w, JPasswordField.class, t -> true).setText("geheim");
				// The first round confirms and the second cancels, with the same text typed in
				// both.
				button(w, Localize.getString(n == 0 ? "OK.text" : "CANCEL.text")).doClick();
			});
			waitClosed(w);
			// An empty task waited for on the EDT lets pending work finish before dlg[n] is read.
			onEdt(() -> {
			});
		}
		assertEquals("anna", dlg[0].getUsername());
		assertEquals("geheim", new String(dlg[0].getPassword()));
		// After cancel both values are null, even though text was typed.
		assertNull(dlg[1].getUsername());
		assertNull(dlg[1].getPassword());
	}

	@Test
	void startupHelpShowsItsLinesUntilUntickedAndRemembersThat() throws Exception
	{
		Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
		// The setting is set to null before the first show, which must then appear.
		config.setString("StartupHelp.enabled", null);
		SwingUtilities.invokeLater(() -> StartupHelp.show(frame));
		Window w = waitForWindow(StartupHelp.class);
		assertTrue(find(w, JLabel.class, l -> Localize.getString("StartupHelp.line2").equals(l.getText())) != null);
		onEdt(() -> {
			// Clicking the box unticks it; closing then stores the string false in the application
			// configuration.
			find(w, JCheckBox.class, c -> true).doClick();
			button(w, Localize.getString("CLOSE")).doClick();
		});
		assertEquals("false", ConfigurationFactory.getInstance().getConfiguration("application").getString("StartupHelp.enabled"));
		SwingUtilities.invokeLater(() -> StartupHelp.show(frame));
		// Nothing should appear, so there is no window to wait for; half a second gives the queued
		// show time to run.
		Thread.sleep(500);
		onEdt(() -> {
			for(Window win : Window.getWindows())
				assertFalse(win instanceof StartupHelp && win.isShowing());
		});
	}

	@Test
	void applicationHandlerAsksForAMissingProgramAndRemembersIt() throws Exception
	{
		Path out = tmp.resolve("out.txt");
		// The script writes its first argument to out.txt, so the file shows that the handler ran
		// the chosen program with hello.
		Path script = Files.writeString(tmp.resolve("show.sh"), "#!/bin/sh\necho \"$1\" > " + out + "\n");
		script.toFile().setExecutable(true);
		Configuration config = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui");
		// Empty name and search path lists leave the handler nothing to find, so it must ask.
		config.set("testapp.executable.names", new String[0]);
		config.set("testapp.searchpath", new String[0]);
		SwingUtilities.invokeLater(() -> UIApplicationHandler.execute(frame, "testapp", "hello"));
		// An option pane with an OK button comes first, and the file chooser follows it.
		answer("OK");
		Window w = waitForWindow(JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(w, JFileChooser.class, c -> true);
			chooser.setSelectedFile(script.toFile());
			chooser.approveSelection();
		});
		// Polls up to 100 times, 50 ms apart, for the script's output.
		for(int i = 0; i < 100 && !Files.exists(out); i++)
			Thread.sleep(50);
		assertEquals("hello", Files.readString(out).trim());
		// The chosen file is remembered split in two: its name here and its folder as the search
		// path.
		assertEquals(List.of("show.sh"), config.getList("testapp.executable.names"));
		assertEquals(List.of(tmp.toString()), config.getList("testapp.searchpath"));
	}

	@Test
	void logHandlerPopsUpErrorsWithCopyButNotIgnoredOnes() throws Exception
	{
		// The pattern not me matches the message of the first exception below.
		DialogLogObjectHandler handler = new DialogLogObjectHandler();
		handler.setParameter("ignoredMessagePattern", "not me");
		// Both records run on a plain thread. If either one waited on a dialog, the thread would
		// still be alive after the 3 s join and the test would fail.
		Thread quiet = new Thread(() -> {
			handler.objectLogged(null, 1L, new Date(), "m", new Exception("please not me"));
			handler.objectLogged(null, 3L, new Date(), "m", new Exception("a warning"));
		});
		quiet.start();
		quiet.join(3000);
		assertFalse(quiet.isAlive());

		// Level 2 is an error and pops up a dialog, which is found by its text area.
		SwingUtilities.invokeLater(() -> handler.objectLogged(null, 2L, new Date(), "m", new Exception("boom")));
		Window w = waitForWindow(JTextArea.class);
		onEdt(() -> button(w, Localize.getString("errorDialog.copyToClipBoard.text")).doClick());
		// After the copy button, the system clipboard holds the trace as text, beginning with the
		// exception's toString.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(copied.startsWith("java.lang.Exception: boom"));
		onEdt(() -> button(w, Localize.getString("OK.text")).doClick());
		waitClosed(w);
	}
}
