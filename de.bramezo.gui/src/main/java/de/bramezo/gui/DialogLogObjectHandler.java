/*
 * Log listener that turns logged errors into a popup. For ERROR or FATAL entries that carry a
 * Throwable, outside a headless environment, it renders the stack trace as text and shows it in an
 * application-modal dialog with OK and copy buttons. Patterns added through setParameter suppress
 * the popup when they match anywhere in the trace.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.log.Log;
import de.bramezo.log.LogObjectListener;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogLogObjectHandler implements LogObjectListener
{
    /**
     * Null until the first ignore pattern is set.
     */
    private List<Pattern> noPopup;
    private Configuration config = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui");
    
    public static void main(String[] args)
    {
	DialogLogObjectHandler dlg = new DialogLogObjectHandler();
	dlg.objectLogged(null, Log.ERROR, new Date(), "ABC", new Exception("abcde"));
    }
    
    /**
     * Entries without a Throwable, at other levels, or without a display are ignored silently.
     */
    public void objectLogged(Log log, long level, Date date, String msg, Object object)
    {
	if (! GraphicsEnvironment.isHeadless() && object instanceof Throwable && (Log.ERROR == level || Log.FATAL == level))
	{
	    Throwable t = (Throwable) object;
	    ByteArrayOutputStream out = new ByteArrayOutputStream(200);
	    // The trace, causes included, is captured in memory, and new String decodes it with the
	    // platform charset.
	    PrintStream pout = new PrintStream(out);
	    t.printStackTrace(pout);
	    pout.close();
	    String message = new String(out.toByteArray());
	    if (noPopup != null)
	    {
		for (int i = 0; i < noPopup.size(); i++)
		{
		    // Uses find rather than matches, so a pattern only needs to hit part of the text.
		    if (noPopup.get(i).matcher(message).find())
		    {
			return;
		    }
		}
	    }
	    new LogDialog(message);
	}
    }
    
    /**
     * Each ignoredMessagePattern call adds one more pattern, and other names are ignored. An
     * invalid expression throws from Pattern.compile.
     */
    public void setParameter(String name, String param)
    {
	if ("ignoredMessagePattern".equals(name))
	{
	    Pattern pattern = Pattern.compile(param);
	    if (noPopup == null)
	    {
		noPopup = new ArrayList<Pattern>();
	    }
	    noPopup.add(pattern);
	}
    }
    
    class LogDialog extends JDialog
    {
	/**
	 * Shows itself on construction. Because it is application-modal, setVisible blocks the caller
	 * of objectLogged until the dialog is closed.
	 */
	public LogDialog(String message)
	{
	    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    setTitle(Localize.getString("errordialog.title.text"));
	    PartitionedPanel ppanel = new PartitionedPanel(1);
	    ppanel.setIndentSize(0);
	    final JTextArea label = new JTextArea(message);
	    label.setEditable(false);
	    JScrollPane spane = new JScrollPane(label);
	    ppanel.add(spane,
		    1,
		    1,
		    1,
		    1.0,
		    1.0);
	    JButton bt = new JButton(Localize.getString("OK.text"));
	    bt.addActionListener(new ActionListener()
	    {
		@Override
		public void actionPerformed(ActionEvent e)
		{
		    dispose();
		}
	    });
	    PartitionedPanel buttons = new PartitionedPanel(3);
	    buttons.add(bt);
	    bt = new JButton(Localize.getString("errorDialog.copyToClipBoard.text"));
	    bt.addActionListener(new ActionListener()
	    {
		@Override
		public void actionPerformed(ActionEvent e)
		{
		    // Copies the whole trace to the clipboard, then clears the selection.
		    label.selectAll();
		    label.copy();
		    label.select(0, 0);
		}
	    });
	    buttons.add(bt);
	    
	    ppanel.add(buttons);
	    getContentPane().add(ppanel);
	    ppanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
	    setSize(800, 600);
	    setLocationRelativeTo(null);
	    setVisible(true);
	}
    }
}
