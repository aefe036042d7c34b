/*
 * Provides an "hh:mm" time input in which each typed digit overwrites one character, with an
 * optional clock button that opens a modal TimeSelector dialog. Key and focus handlers keep a
 * one-character selection and skip the colon at index 2. getTime parses the text and keeps the
 * last valid Time in m_time. After the dialog closes, the chosen time is written back and every
 * registered listener receives a "timeSelected" event.
 */
package de.bramezo.gui;

import de.bramezo.log.Log;
import de.bramezo.util.Localizer;
import de.bramezo.util.Time;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TimeField  extends JComponent implements FocusListener, KeyListener, ActionListener
{
	private static final Log LOG = Log.getLogger(TimeField.class);
	
	private JTextField textField;
	private Time m_time;
	private JButton graphical;
	private List<ActionListener> actionListeners = new ArrayList<ActionListener>();
	
	
	public TimeField()
	{
		this(null);
	}
	
	public TimeField(Time time)
	{
		this(time, true);
	}
	
	
	public TimeField(Time time, boolean graphical)
	{
		// createViews must run first because setTime writes into textField.
		createViews(graphical);
		setTime(time);
	}



	@Override
	public synchronized void addKeyListener(KeyListener l)
	{
		// Key listeners go to the inner text field, which is the part that receives key events.
		textField.addKeyListener(l);
	}



	@Override
	public synchronized void removeKeyListener(KeyListener l)
	{
		textField.removeKeyListener(l);
	}



	protected JTextField getTextField()
	{
		return textField;
	}



	@Override
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		textField.setToolTipText(text);
		if(graphical != null)
		{
			graphical.setToolTipText(text);
		}
	}



	@Override
	public void setEnabled(boolean b)
	{
		// super.setEnabled is not called, so only the inner field and button change state.
		textField.setEnabled(b);
		if(graphical != null)
		{
			graphical.setEnabled(b);
		}
	}



	public void setTime(Time time)
	{
		m_time = time;
		if(time != null)
		{
			// Hours and minutes are padded to two digits, e.g. hour 9 and minute 5 become "09:05";
			// a null time shows the localized pattern text instead.
			int hour = time.getHour();
			int min = time.getMin();
			String str = hour < 10 ? "0" + hour : ""+hour;
			str += ":" + (min < 10 ? "0" + min : ""+min);
			textField.setText(str);
		}
		else
			textField.setText(Localize.getString("TimeField.timePattern.text"));
	}
	
	public Time getTime()
	{
		try
		{
	        // Missing tokens or non-numeric parts throw into the empty catch, so the previous
	        // m_time, possibly null, is returned unchanged.
	        StringTokenizer tk = new StringTokenizer(textField.getText(), ":");
	        int h = Integer.parseInt(tk.nextToken());
	        int m = Integer.parseInt(tk.nextToken());
	        if(Time.isValid(h, m))
	            m_time = new Time(textField.getText());
		}
		catch(Exception e){}
		return m_time;
	}



	private void createViews(boolean graph)
	{
		setLayout(new BorderLayout(4, 0));
		textField = createTextField();
		textField.addKeyListener(this);
		textField.addFocusListener(this);
		add(textField, BorderLayout.CENTER);
		if(graph)
		{
			try
			{
				// If reading the icon throws IOException, the error is logged and graphical stays
				// null, which is why the other methods check it.
				Image img = ImageIO.read(TimeField.class.getResource("/media/_clock.png"));
				graphical = new NoFocusButton();
				graphical.setIcon(new ImageIcon(img));
				graphical.setBorder(BorderFactory.createEmptyBorder());
				graphical.setFocusPainted(false);
				graphical.setMargin(null);
				graphical.setOpaque(false);
				add(graphical, BorderLayout.EAST);
				graphical.addActionListener(this);
			}
			catch (IOException e)
			{
				LOG.error("", e);
			}
		}
	}



	@Override
    public void setBackground(Color col)
    {
    	super.setBackground(col);
    	// textField is null until createViews runs, so a call made before then only affects this
    	// component.
    	if(textField != null)
    		textField.setBackground(col);
    }



	@Override
    public void setForeground(Color col)
    {
	    super.setForeground(col);
	    if(textField != null)
    		textField.setForeground(col);
    }



	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent event)
	{
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent event)
	{
		int key = event.getKeyCode();
		// The caret sits at the end of the one-character selection, so pos is the index of the
		// selected character.
		int pos = textField.getCaretPosition()-1;
		if(key == KeyEvent.VK_DELETE)
		{
		    // Delete clears the time, shows the pattern text and selects the first digit;
		    // consuming the event stops the default deletion.
		    m_time = null;
		    setTime(m_time);
		    setSelectionTo(0);
			event.consume();
		}
		else if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_BACK_SPACE)
		{
			int mov = 1;
			// Stepping back from index 3, the first minute digit, jumps two places over the colon
			// to index 1.
			if(pos == 3)
			    mov = 2;
			setSelectionTo(pos-mov);
			// Backspace is consumed so it only moves the selection and never deletes text.
			if(key == KeyEvent.VK_BACK_SPACE)
				event.consume();
		}
		else if(key == KeyEvent.VK_RIGHT)
		{
			setSelectionTo(pos+1);
		}
		else if(key == KeyEvent.VK_TAB)
			return;
		
	}



	/**
	 * Selects one character, wrapping indexes 5 and above to 0 and moving index 2, the colon, to
	 * 3; e.g. moving right from index 1 gives 2, which becomes 3.
	 */
	private void setSelectionTo(int index)
	{
		if(index >= 5)
		{
			index = 0;
		}
		if(index == 2)
		    index = 3;
		textField.setSelectionStart(index);
		textField.setSelectionEnd(index+1);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent event)
	{
		char ch = event.getKeyChar();
		int pos = textField.getCaretPosition()-1;
		if(pos < 0)
			pos = 0;
		if(Character.isDigit(ch))
		{
			// The digit replaces the character at pos and the selection moves on; typing at index
			// 1 then lands on index 3, past the colon.
			setSelectionTo(pos);
			textField.replaceSelection(String.valueOf(ch));
			setSelectionTo(pos + 1);
		}
		// Every typed character is consumed, so a non-digit never changes the hh:mm text.
		event.consume();
		// checkTime is an empty hook that subclasses can override; it runs after every typed
		// character.
		checkTime();
	}


	protected void checkTime()
	{
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent event)
	{
		// Selecting index 0 makes the first typed digit overwrite the tens of the hour.
		setSelectionTo(0);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent event)
	{
		
	}
	
	/**
	 * Subclasses can supply a different field; its initial text is replaced by setTime in the
	 * constructor.
	 */
	protected JTextField createTextField()
	{
		return new JTextField("hh:mm");
	}



	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Window w = SwingUtilities.getWindowAncestor(this);
		JDialog dlg;
		// The ancestor window is assumed to be a Frame or otherwise a JDialog.
		if(w instanceof Frame)
		    dlg = new JDialog((Frame) w, true);
		else
		    dlg = new JDialog((JDialog) w, true);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The selector starts from the time currently parsed from the text field.
		final TimeSelector ts = new TimeSelector(getTime());
		ts.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dlg.getContentPane().setLayout(new BorderLayout(5, 5));
		dlg.getContentPane().add(ts, BorderLayout.CENTER);
		Localizer localizer = Localizer.getInstance("/localization/de.bramezo.gui");
		JButton bt = new JButton(localizer.getString("OK.text"));
		bt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dlg.dispose();
			}
		});
		dlg.getContentPane().add(bt, BorderLayout.SOUTH);
		((JComponent)dlg.getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dlg.pack();
		Point p = new Point(-50, -50);
		// Places the dialog 50 pixels up and left of this field in screen coordinates before
		// clamping it onto the screen.
		SwingUtilities.convertPointToScreen(p, TimeField.this);
		dlg.setLocation(p);
		SwingUtils.moveIntoScreen(dlg);
		dlg.show();
		// Runs only after the modal dialog closes, and there is no cancel path, so closing the
		// window also applies the selector's time.
		setTime(ts.getTime());
		ActionEvent evt = new ActionEvent(this, 0, "timeSelected");
		// Listeners are told every time the dialog closes, even if the time did not change.
		for(int i = 0; i < actionListeners.size(); i++)
		{
			ActionListener al = actionListeners.get(i);
			al.actionPerformed(evt);
		}
	}
	
	/**
	 * Not focus traversable, so Tab moves past the clock button.
	 */
	class NoFocusButton extends JButton
	{
		@Override
		public boolean isFocusTraversable()
		{
			return false;
		}
	}
	
	/**
	 * These listeners receive only the "timeSelected" events fired after the dialog, not edits
	 * typed into the field.
	 */
	public void addActionListener(ActionListener l)
	{
		actionListeners.add(l);
	}
	
	public void removeActionListener(ActionListener l)
	{
		actionListeners.remove(l);
	}
}
