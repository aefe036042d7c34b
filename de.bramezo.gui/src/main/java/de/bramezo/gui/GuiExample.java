/*
 * Builds a demo window and wires each control and dialog to a status bar at the bottom. main first
 * prepares the shared environment: factories, the Metal theme, the default progress listener and
 * an error handler on the log. It then builds and shows the frame on the event thread. The
 * constructor places an input form and a table side by side in a split pane, with a grid of dialog
 * buttons above and the status bar below. Every listener writes its result into that one status
 * bar.
 */
package de.bramezo.gui;

import de.bramezo.gui.progress.ProgressDialog;
import de.bramezo.log.Log;
import de.bramezo.util.progress.ProgressUtilities;
import de.bramezo.util.rcp.RCPUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the library's controls in a window and opens its dialogs from buttons. Needs the folder
 * holding themes/current on the class path.
 */
public class GuiExample extends JFrame
{
	private static final Log LOG = Log.getLogger(GuiExample.class);
	/**
	 * Shared by all listeners below; each event overwrites the previous text rather than adding to
	 * it.
	 */
	private StatusBar status = new StatusBar("");

	public static void main(String[] args)
	{
		// the host's part: factories, theme, progress and error dialogs
		RCPUtilities.initFactories();
		// The theme is set before any component exists, so the frame's components are created with
		// it.
		MetalLookAndFeel.setCurrentTheme(CustomMetalTheme.getInstance());
		CustomMetalTheme.getInstance().installTheme();
		ProgressUtilities.setDefaultListener(ProgressDialog.getDefaultInstance());
		DialogLogObjectHandler handler = new DialogLogObjectHandler();
		// The word appears only in the exception text logged by the Fehler ignorieren button, not
		// in that of Fehler melden, so the two buttons differ just by this pattern.
		handler.setParameter("ignoredMessagePattern", "ignoriert");
		Log.addLogObjectListener(handler);
		// The frame is built and shown on the event thread; StartupHelp.show follows setVisible,
		// so the frame is already on screen.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				GuiExample frame = new GuiExample();
				frame.setVisible(true);
				StartupHelp.show(frame);
			}
		});
	}

	public GuiExample()
	{
		setTitle("de.bramezo.gui");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// Two columns: each label and its control fill one row, and the row ends by itself after
		// the second cell.
		final PartitionedPanel form = new PartitionedPanel(2);
		form.addSeparator("Eingaben");
		form.add(new JLabel("Datum"));
		final DateField date = new DateField();
		form.add(date);
		form.add(new JLabel("Zeit"));
		final TimeField time = new TimeField();
		form.add(time);
		form.add(new JLabel("Zahl (0..100, 2 Stellen)"));
		final ENumericField number = new ENumericField(10);
		number.setMinValue(0);
		number.setMaxValue(100);
		number.setDecimalPointNumber(2);
		// Starts inside the 0..100 range, so the field opens with a valid value.
		number.setText("0");
		form.add(number);
		form.add(new JLabel("Farbe"));
		final ColorChooser color = new ColorChooser(true);
		form.add(color);
		final JCheckBox lock = new JCheckBox("Gesperrt");
		// Marked so that locking the form, which also holds this box, does not disable the one box
		// that can unlock it again.
		lock.putClientProperty(SwingUtils.CLIENT_PROPERTY_IGNORE_ENABLE_RECURSIVE, true);
		// Width 2 spans both columns, so the box gets a row of its own; fill 2 is
		// GridBagConstraints.HORIZONTAL.
		form.add(lock, 2, 2, 1);
		TitledPanel left = new TitledPanel("Bedienelemente");
		left.setComponent(form);

		date.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				status.setText("Datum: " + date.getDate());
			}
		});
		time.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				status.setText("Zeit: " + time.getTime().getHour() + ":" + time.getTime().getMin());
			}
		});
		number.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The command names the kind of change, for example New Value or Invalid Value, so
				// the status reads like New Value: 12.5.
				status.setText(e.getActionCommand() + ": " + number.getValue());
			}
		});
		color.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				status.setText("Farbe: " + color.getColor());
			}
		});
		lock.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				SwingUtils.setEnabledRecursive(form, !lock.isSelected());
			}
		});

		final ModifiableTable table = new ModifiableTable();
		final DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Wert"}, 0);
		table.setModel(model);
		table.setSingleSelection(true);
		table.setEditButtonVisible(false);
		table.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// New rows are named by the row count after adding: with two rows the next is
				// Zeile 3, and after removing one of three rows the next is Zeile 3 again.
				if("ADD".equals(e.getActionCommand()))
					model.addRow(new Object[]{"Zeile " + (model.getRowCount() + 1), ""});
				// A selection of -1 skips the removal; the view row can go to the model directly
				// because this table has no row sorter.
				if("REMOVE".equals(e.getActionCommand()) && table.getSelectedRow() >= 0)
					model.removeRow(table.getSelectedRow());
			}
		});
		JPanel right = UIFactory.createTitledPanel("Tabelle", 5, 5, 5, 5);
		right.setLayout(new BorderLayout());
		right.add(table);

		DockSplitPane split = new DockSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setLeftComponent(left);
		split.setRightComponent(right);

		// Zero rows means as many rows as four columns need; the eleven buttons fill three rows.
		JPanel buttons = new JPanel(new GridLayout(0, 4, 5, 5));
		buttons.setBorder(UIFactory.createTitledBorder("Dialoge", 5, 5, 5, 5));
		addButton(buttons, "Farben und Schriften", new Runnable()
		{
			@Override
			public void run()
			{
				new CustomThemeBuilderDialog(GuiExample.this);
			}
		});
		addButton(buttons, "Datei öffnen", new Runnable()
		{
			@Override
			public void run()
			{
				File file = chooseFile(EFileDialog.FILEMODE, EFileDialog.OPEN);
				status.setText("Öffnen: " + file);
			}
		});
		addButton(buttons, "Datei speichern", new Runnable()
		{
			@Override
			public void run()
			{
				status.setText("Speichern: " + chooseFile(EFileDialog.FILEMODE, EFileDialog.SAVE));
			}
		});
		addButton(buttons, "Verzeichnis wählen", new Runnable()
		{
			@Override
			public void run()
			{
				status.setText("Verzeichnis: " + chooseFile(EFileDialog.DIRECTORYMODE, EFileDialog.OPEN));
			}
		});
		addButton(buttons, "Anmelden", new Runnable()
		{
			@Override
			public void run()
			{
				UserPasswordDialog dlg = new UserPasswordDialog(GuiExample.this);
				char[] password = dlg.getPassword();
				status.setText("Benutzer: " + dlg.getUsername() + ", Passwort: " + (password == null ? null : new String(password)));
			}
		});
		addButton(buttons, "Starthilfe", new Runnable()
		{
			@Override
			public void run()
			{
				new StartupHelp(GuiExample.this);
			}
		});
		addButton(buttons, "Mit Programm öffnen", new Runnable()
		{
			@Override
			public void run()
			{
				File file = chooseFile(EFileDialog.FILEMODE, EFileDialog.OPEN);
				if(file != null)
					UIApplicationHandler.execute(GuiExample.this, "viewer", file.getPath());
			}
		});
		addButton(buttons, "PDF anzeigen", new Runnable()
		{
			@Override
			public void run()
			{
				File file = chooseFile(EFileDialog.FILEMODE, EFileDialog.OPEN);
				if(file != null)
				{
					try
					{
						AcrobatHandler.startAcrobat(file.getPath());
					}
					catch(IOException ex)
					{
						LOG.error("PDF not shown", ex);
					}
				}
			}
		});
		addButton(buttons, "Fehler melden", new Runnable()
		{
			@Override
			public void run()
			{
				LOG.error("Example", new IOException("Ein Beispielfehler"));
			}
		});
		addButton(buttons, "Fehler ignorieren", new Runnable()
		{
			@Override
			public void run()
			{
				LOG.error("Example", new IOException("Dieser Fehler wird ignoriert"));
			}
		});
		addButton(buttons, "Arbeit mit Fortschritt", new Runnable()
		{
			@Override
			public void run()
			{
				// The work runs on its own thread so the event thread stays free to show the
				// progress updates.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// A fresh object per click keys this run apart from any other run started
						// by the same frame, so two clicks show two bars.
						Object ident = new Object();
						ProgressUtilities.progressStarted(GuiExample.this, ident, 0, 20, "Arbeite...");
						// Twenty steps of 250 ms take about five seconds.
						for(int i = 1; i <= 20; i++)
						{
							try
							{
								Thread.sleep(250);
							}
							catch(InterruptedException ex)
							{
								// On interrupt the loop ends early, but progressFinished still
								// follows, so the bar is removed.
								break;
							}
							ProgressUtilities.progressUpdate(GuiExample.this, ident, i, "Schritt " + i + " von 20");
						}
						ProgressUtilities.progressFinished(GuiExample.this, ident);
					}
				}).start();
			}
		});

		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.NORTH);
		status.setWidth(StatusBar.MAX_WIDTH);
		getContentPane().add(status, BorderLayout.SOUTH);
		// Packed only after all parts are added, then centred on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Wraps the task as the button's action, so each task runs on the event thread when its button
	 * is clicked.
	 */
	private void addButton(JPanel panel, String text, final Runnable action)
	{
		JButton bt = new JButton(text);
		bt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				action.run();
			}
		});
		panel.add(bt);
	}

	/**
	 * Opens a file dialog in the user's home directory and returns its selection. In file mode
	 * only PDF files and folders are listed; folders stay so the user can still move between them.
	 */
	private File chooseFile(String mode, String operation)
	{
		EFileDialog dlg = new EFileDialog(this, "", mode, operation, null);
		if(mode.equals(EFileDialog.FILEMODE))
		{
			dlg.addFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.isDirectory() || f.getName().toLowerCase().endsWith(".pdf");
				}

				@Override
				public String getDescription()
				{
					return "PDF (*.pdf)";
				}

				@Override
				public String toString()
				{
					return getDescription();
				}
			});
		}
		dlg.setDirectory(new File(System.getProperty("user.home")));
		dlg.show();
		return dlg.getSelectedFile();
	}
}
