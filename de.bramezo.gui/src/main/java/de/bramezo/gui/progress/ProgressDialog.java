/*
 * Each piece of work is keyed by its source and ident pair, and its bar stays until
 * progressFinished arrives for the same pair. The listener calls only queue tasks, so the map is
 * touched on the event thread alone and the tasks run in call order. update packs the dialog to
 * the current number of bars and shows or hides it.
 */
package de.bramezo.gui.progress;

import de.bramezo.gui.Localize;
import de.bramezo.util.progress.ProgressListener;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows a message and a progress bar for each running piece of work. It is visible while any work
 * runs and hides when all is finished. The listener calls may come from any thread; the dialog is
 * changed on the event thread.
 */
public class ProgressDialog extends JDialog implements ProgressListener
{
	/**
	 * Created on first request, under the class lock, so two threads get the same dialog.
	 */
	private static ProgressDialog defaultInstance;

	/**
	 * Key order is start order, which is also the order of the bars.
	 */
	private Map<List<Object>, Progress> m_progress = new LinkedHashMap<List<Object>, Progress>();
	private JPanel m_content;

	public static synchronized ProgressDialog getDefaultInstance()
	{
		if(defaultInstance == null)
			defaultInstance = new ProgressDialog();
		return defaultInstance;
	}

	public ProgressDialog()
	{
		setTitle(Localize.getString("ProgressDialog.title.text"));
		// The close button does nothing, so the dialog can't be hidden while work still runs.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_content = new JPanel(new GridLayout(0, 1, 5, 5));
		m_content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(m_content);
	}

	@Override
	public void progressStarted(final Object source, final Object ident, final int min, final int max, final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				List<Object> key = key(source, ident);
				Progress p = m_progress.get(key);
				// A second start for the same pair reuses its bar and resets it to min.
				if(p == null)
				{
					p = new Progress();
					m_progress.put(key, p);
					m_content.add(p);
				}
				p.bar.setMinimum(min);
				p.bar.setMaximum(max);
				p.bar.setValue(min);
				p.label.setText(message);
				update();
			}
		});
	}

	@Override
	public void progressUpdate(final Object source, final Object ident, final int value, final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				Progress p = m_progress.get(key(source, ident));
				// Updates for an unknown or finished pair are dropped; a null message keeps the
				// last text.
				if(p != null)
				{
					p.bar.setValue(value);
					if(message != null)
						p.label.setText(message);
				}
			}
		});
	}

	@Override
	public void progressFinished(final Object source, final Object ident)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				Progress p = m_progress.remove(key(source, ident));
				if(p != null)
				{
					m_content.remove(p);
					update();
				}
			}
		});
	}

	private static List<Object> key(Object source, Object ident)
	{
		// Lists compare by their elements, so equal idents from the same source share a bar.
		List<Object> key = new ArrayList<Object>(2);
		key.add(source);
		key.add(ident);
		return key;
	}

	private void update()
	{
		if(m_progress.isEmpty())
		{
			setVisible(false);
			return;
		}
		pack();
		// The location is set only when the dialog appears, so a dialog the user moved stays put.
		if(!isVisible())
		{
			setLocationRelativeTo(null);
			setVisible(true);
		}
	}

	/**
	 * The message above its bar.
	 */
	class Progress extends JPanel
	{
		JLabel label = new JLabel();
		JProgressBar bar = new JProgressBar();

		Progress()
		{
			setLayout(new GridLayout(2, 1, 3, 3));
			bar.setPreferredSize(new Dimension(350, bar.getPreferredSize().height));
			// The painted string is the percent done: 5 in 0..10 shows 50%.
			bar.setStringPainted(true);
			add(label);
			add(bar);
		}
	}
}
