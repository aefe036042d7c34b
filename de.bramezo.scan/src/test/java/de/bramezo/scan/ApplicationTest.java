/*
 * Starts the program as a first run would and checks what that run leaves behind: update settings
 * with autoupdate on, a configuration file, and a main window whose scanner list holds the entry
 * written to the sample configuration and whose title carries a version. It also checks that log
 * lines reach jscan.log, and that staging a bundle picks its newest version by version order
 * rather than by name. The component search comes from SettingsDialogTest.find.
 */
package de.bramezo.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.bramezo.log.Log;
import de.bramezo.trizia.Platform;
import de.bramezo.util.rcp.RCPUtilities;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Runs in the working folder target/installed, which is also on the class path (see pom.xml), as
 * the installed program does.
 */
class ApplicationTest
{
	@Test
	void startsMainWindowFromFreshFolder() throws Exception
	{
		// The program opens its main window, so without a display the test is skipped.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Both files are removed so that the asserts below only pass if this run writes them
		// again.
		new File("config.properties").delete();
		new File("update/update.settings").delete();
		new File("update").mkdir();
		new File("themes").mkdir();
		Files.write(new File("themes/current").toPath(), new byte[0]);
		// The scanner command is echo with one parameter, which is why the first scanner entry is
		// expected to be exactly that parameter's text.
		Files.write(new File("config.properties.sample").toPath(),
				"getScannerCommand=echo\ngetScannerCommand.parameter.1=test:0|Test scanner\n".getBytes());

		Platform.run(getClass().getClassLoader(), new String[0]);

		Properties update = new Properties();
		update.load(new FileInputStream("update/update.settings"));
		assertEquals("true", update.getProperty("autoupdate"));
		assertTrue(new File("config.properties").exists());
		JScan frame = null;
		// The last JScan among all frames is kept; when none was opened, frame stays null and the
		// title check fails with a NullPointerException.
		for(Frame f : Frame.getFrames())
			frame = f instanceof JScan ? (JScan) f : frame;
		// For example "JScan 1.4.2" or "JScan 2.0 beta" match, while a plain "JScan" does not.
		assertTrue(frame.getTitle().matches("JScan \\d+(\\.\\d+)*.*"), frame.getTitle());
		JComboBox<?> scanner = SettingsDialogTest.find(frame, JComboBox.class, null);
		assertEquals("test:0|Test scanner", scanner.getItemAt(0));
		SettingsDialogTest.find(frame, AbstractButton.class, "Multiscan").doClick();
		assertTrue(SettingsDialogTest.find(frame, AbstractButton.class, "Sort/rotate pages").isSelected());
		frame.dispose();
		Log.getLogger(getClass()).info("started");
		assertTrue(Files.readString(new File("jscan.log").toPath()).contains("started"));
	}

	@Test
	void updateStagesTheNewestVersionOfABundle() throws Exception
	{
		// As strings "1.9.0" sorts after "1.10.0", but by version 1.10.0 is the newest, so only
		// version order yields the expected result.
		for(String version : new String[] {"1.9.0", "1.10.0", "1.2.0"})
		{
			File plugin = new File("plugins/de.bramezo.example_" + version);
			plugin.mkdirs();
			Files.writeString(new File(plugin, "version").toPath(), version);
		}
		// copy is private and static, hence reflection and a null receiver.
		Method copy = Application.class.getDeclaredMethod("copy", String.class);
		copy.setAccessible(true);
		copy.invoke(null, "de.bramezo.example");
		String staged = Files.readString(new File("update/libs/de.bramezo.example/version").toPath());
		// Cleaning up before the assert means a wrong staged version still leaves no plugins or
		// update/libs folders behind in the shared working folder.
		RCPUtilities.delete(new File("plugins"), true);
		RCPUtilities.delete(new File("update/libs"), true);
		assertEquals("1.10.0", staged);
	}
}
