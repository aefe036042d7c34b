/*
 * GUI tests that drive the library's controls with synthetic key and mouse events and check their
 * texts, events and colours. The frame and the helpers come from GuiTestSupport. These helpers run
 * code on the event thread, find components and wait for windows.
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

import de.bramezo.gui.progress.ProgressDialog;
import de.bramezo.util.Time;
import de.bramezo.util.progress.ProgressUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControlsTest extends GuiTestSupport
{
	/**
	 * The background the tests expect for invalid input.
	 */
	static final Color RED = new Color(255, 100, 100);

	@BeforeAll
	static void locale()
	{
		// Fixed for all tests so locale-dependent texts and formats don't vary with the machine.
		Locale.setDefault(Locale.ENGLISH);
	}

	static void type(JTextComponent tf, String text) throws Exception
	{
		onEdt(() -> {
			// KEY_TYPED events need VK_UNDEFINED as key code; each character is sent straight to
			// the component.
			for(char c : text.toCharArray())
				tf.dispatchEvent(new KeyEvent(tf, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	@Test
	void dateFieldTakesTypedDigitsMarksImpossibleDatesAndTakesTheDayPickedInTheSelector() throws Exception
	{
		DateField field = new DateField();
		List<String> events = new ArrayList<String>();
		field.addActionListener(e -> events.add(e.getActionCommand()));
		onEdt(() -> {
			frame.add(field);
			field.focusGained(null);
		});
		type(field.getTextField(), "31022024");
		// The dots are expected after day and month; 31 February does not exist, so there is no
		// date and the background is red.
		assertEquals("31.02.2024", field.getTextField().getText());
		assertNull(field.getDate());
		assertEquals(RED, field.getTextField().getBackground());
		type(field.getTextField(), "29x022024");
		// The x is expected to be dropped, and since 2024 is a leap year, 29 February is a valid
		// date.
		assertEquals("29.02.2024", field.getTextField().getText());
		assertTrue(field.getDate() != null && !RED.equals(field.getTextField().getBackground()));

		// The field's button has no text; the selector opens in its own window, which is then
		// awaited.
		clickLater(button(field, ""));
		Window dlg = waitForWindow(DateSelector.class);
		DateSelector selector = find(dlg, DateSelector.class, s -> true);
		onEdt(() -> {
			// the right half of the month stepper moves one month on
			java.awt.Component month = ((java.awt.Container) selector.getComponent(1)).getComponent(0);
			month.dispatchEvent(new MouseEvent(month, MouseEvent.MOUSE_RELEASED, 0, 0, month.getWidth() - 2, 5, 1, false));
			// the first row of March 2024 starts on Sunday, 25 February, in week 9
			assertEquals("9", find(selector, JLabel.class, l -> l.getText().matches("\\d{1,2}")).getText());
			// The command uses a zero-based month as Calendar does: 2024.2.15 is 15 March, as the
			// assertion below expects.
			find(selector, JToggleButton.class, b -> "2024.2.15".equals(b.getActionCommand())).doClick();
			dlg.dispose();
		});
		// The pause and the empty event-thread call come before the field is read, so the date
		// handed back from the closed dialog has arrived.
		Thread.sleep(300);
		onEdt(() -> {
		});
		assertEquals("15.03.2024", field.getTextField().getText());
		// Only the selection fires an event; the typed dates fired none.
		assertEquals(List.of("dateSelected"), events);
	}

	@Test
	void timeFieldTakesTypedDigitsAndTheTimeChosenInItsDialog() throws Exception
	{
		TimeField field = new TimeField();
		onEdt(() -> {
			frame.add(field);
			field.focusGained(null);
		});
		type(field.getTextField(), "0930");
		assertEquals("09:30", field.getTextField().getText());
		field.getTime();
		type(field.getTextField(), "2561x");
		// 25:61 is shown, but getTime keeps returning the last valid time, 09:30.
		assertEquals("25:61", field.getTextField().getText());
		Time time = field.getTime();
		assertEquals(9, time.getHour());
		assertEquals(30, time.getMin());

		clickLater(button(field, ""));
		Window dlg = waitForWindow(TimeSelector.class);
		onEdt(() -> {
			// An array, so the lambda below can name the first spinner while finding the other;
			// the first is expected to be the hour.
			JSpinner[] spinners = {find(dlg, JSpinner.class, s -> true), null};
			spinners[0].setValue(11);
			spinners[1] = find(dlg, JSpinner.class, s -> s != spinners[0]);
			spinners[1].setValue(45);
			button(dlg, Localize.getString("OK.text")).doClick();
		});
		Thread.sleep(300);
		onEdt(() -> {
		});
		assertEquals("11:45", field.getTextField().getText());
	}

	@Test
	void numericFieldKeepsBoundsAndDecimals() throws Exception
	{
		ENumericField field = new ENumericField(10);
		List<String> events = new ArrayList<String>();
		field.addActionListener(e -> events.add(e.getActionCommand() + " " + field.getValue()));
		field.setMinValue(0);
		field.setMaxValue(100);
		field.setDecimalPointNumber(2);
		field.setText("12.5");
		// 150 is over the maximum, giving red and an Invalid Value event that still reports the
		// last valid 12.5.
		field.setText("150");
		assertEquals(RED, field.getBackground());
		// Three decimals are refused whole: the text stays 150 and no event fires.
		field.setText("1.234");
		assertEquals("150", field.getText());
		assertEquals(List.of("New Value 12.5", "Invalid Value 12.5"), events);
		KeyEvent third = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '4');
		field.setText("1.23");
		// With 1.23 and the caret at its end, a third decimal digit must be consumed.
		field.setCaretPosition(4);
		field.keyTyped(third);
		assertTrue(third.isConsumed());
		// a digit typed over the selected value replaces it
		KeyEvent over = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '5');
		field.select(0, 4);
		field.keyTyped(over);
		assertFalse(over.isConsumed());
	}

	@Test
	void partitionedPanelFillsRowsAndModifiableTableFiresItsCommands() throws Exception
	{
		PartitionedPanel panel = new PartitionedPanel(2);
		JLabel a = new JLabel("a");
		JTable table = new JTable();
		panel.add(a);
		panel.add(new JTextField());
		// a and the text field fill row 0 and end it, so the table spanning both columns lands at
		// column 0 of row 1.
		panel.add(table, GridBagConstraints.BOTH, 2, 1, 1.0, 1.0);
		GridBagConstraints gbc = ((GridBagLayout) panel.getLayout()).getConstraints(table);
		assertEquals(List.of(0, 1, 2, GridBagConstraints.BOTH), List.of(gbc.gridx, gbc.gridy, gbc.gridwidth, gbc.fill));
		// removeAll resets the row counter, so the next component goes back to row 0.
		panel.removeAll();
		panel.add(table);
		assertEquals(0, ((GridBagLayout) panel.getLayout()).getConstraints(table).gridy);

		ModifiableTable mt = new ModifiableTable();
		List<String> commands = new ArrayList<String>();
		mt.addActionListener(e -> commands.add(e.getActionCommand()));
		button(mt, "ADD").doClick();
		button(mt, "REMOVE").doClick();
		// The clicks reach the listener in click order, each with its command.
		assertEquals(List.of("ADD", "REMOVE"), commands);
	}

	@Test
	void enabledRecursiveLocksTextAndPassesAnEmptyScrollPane() throws Exception
	{
		JPanel form = new JPanel();
		JTextField text = new JTextField();
		// The scroll pane without a view comes before the text field, so the walk must get past
		// it; the field is expected to end up non-editable.
		form.add(new JScrollPane());
		form.add(text);
		SwingUtils.setEnabledRecursive(form, false);
		assertFalse(text.isEditable());
	}

	@Test
	void themeBuilderAppliesAndSavesCurrentAndSavedThemesLoadBack() throws Exception
	{
		CustomMetalTheme theme = CustomMetalTheme.getInstance();
		File dir = CustomMetalTheme.getThemesDirectory();
		// The shared theme's system font is kept so it can be put back afterwards.
		Font systemFont = theme.getSystemTextFont();
		theme.setSystemTextFont(new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 40));
		onEdt(() -> new CustomThemeBuilderDialog(frame));
		Window dlg = waitForWindow(ColorChooser.class);
		onEdt(() -> {
			// the first colour, primary 1, is selected; a release on a slider applies the colour
			find(dlg, ColorChooser.class, c -> true).setColor(Color.green);
			JSlider slider = find(dlg, JSlider.class, s -> true);
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
		});
		assertEquals(Color.green.getRGB(), theme.getPrimary1().getRGB());
		// choosing a font to look at leaves it as it is, even bold italic at a size the editor lacks
		onEdt(() -> button(dlg, "System").doClick());
		Font shown = theme.getSystemTextFont();
		// Put back before the assertion, so a failing check does not leave the shared theme
		// changed.
		theme.setSystemTextFont(systemFont);
		assertEquals(List.of(Font.BOLD | Font.ITALIC, 40), List.of(shown.getStyle(), shown.getSize()));

		theme.save(new File(dir, "green"));
		// Blue is set only to show that loading brings green back.
		theme.setPrimaryColor1(Color.blue);
		theme.load(new File(dir, "green"));
		assertEquals(Color.green.getRGB(), theme.getPrimary1().getRGB());

		// a new start reads the current theme the dialog saved
		Constructor<CustomMetalTheme> c = CustomMetalTheme.class.getDeclaredConstructor();
		// Builds a second instance beside the shared one returned by getInstance.
		c.setAccessible(true);
		assertEquals(Color.green.getRGB(), c.newInstance().getPrimary1().getRGB());
	}

	@Test
	void progressDialogShowsWorkFromOtherThreadsUntilAllIsFinished() throws Exception
	{
		ProgressDialog dlg = ProgressDialog.getDefaultInstance();
		ProgressUtilities.setDefaultListener(dlg);
		Thread worker = new Thread(() -> {
			ProgressUtilities.progressStarted(this, "a", 0, 10, "Lade");
			ProgressUtilities.progressUpdate(this, "a", 5);
			ProgressUtilities.progressStarted(this, "b", 0, 1, "Zweite");
		});
		worker.start();
		worker.join();
		// The worker's calls are queued before join returns, so this check on the event thread
		// sees them; the first bar found is that of a.
		onEdt(() -> {
			assertTrue(dlg.isVisible());
			assertEquals(5, find(dlg, JProgressBar.class, b -> true).getValue());
			assertTrue(find(dlg, JLabel.class, l -> "Lade".equals(l.getText())) != null);
		});
		ProgressUtilities.progressFinished(this, "a");
		// b still runs, so the dialog stays visible; finishing b too hides it.
		onEdt(() -> assertTrue(dlg.isVisible()));
		ProgressUtilities.progressFinished(this, "b");
		onEdt(() -> assertFalse(dlg.isVisible()));
	}
}
