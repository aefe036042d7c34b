/*
 * Asks for a username and password in a modal, always-on-top dialog whose constructor blocks until
 * OK or Cancel disposes it. The window's close button does nothing, so the only ways out are OK,
 * Enter (the default button) or Cancel. Afterwards the getters return the entered values, or null
 * once Cancel has been pressed, so callers read them after the constructor returns.
 */
package de.bramezo.gui;

import de.bramezo.util.Localizer;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserPasswordDialog extends JDialog implements ActionListener
{
    private JTextField username;
    private JPasswordField password;
    private JButton ok;
    private JButton cancel;
    private boolean canceled;
    
    
    public UserPasswordDialog(Frame parent)
    {
        super(parent, true);
        setTitle(getString("UserPasswordDialog.title.text"));
        setAlwaysOnTop(true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        createViews();
        pack();
        setLocationRelativeTo(parent);
        show();
    }

    @Override
    public void paint(Graphics g)
    {
        // Moves the dialog to the front on every repaint, so other windows do not stay above it.
        toFront();
        super.paint(g);
    }
    
    private static String getString(String key)
    {
        Localizer loc = Localizer.getInstance("/localization/de.bramezo.gui");
        return loc.getString(key);
    }


    /**
     * Returns null after Cancel; after OK it returns the field's characters even if they are
     * empty.
     */
    public char[] getPassword()
    {
        if(!canceled)
            return password.getPassword();
        return null;
    }
    
    
    public String getUsername()
    {
        if(!canceled)
            return username.getText();
        return null;
    }
    

    private void createViews()
    {
        TitledPanel tpanel = new TitledPanel();
        tpanel.setText(getString("UserPasswordDialog.text"));
        PartitionedPanel content = new PartitionedPanel();
        tpanel.setComponent(content);
        getContentPane().add(tpanel);
        
        JLabel label = new JLabel(getString("UserPasswordDialog.username.text"));
        content.add(label);
        username = new JTextField(15);
        content.add(username);
        
        label = new JLabel(getString("UserPasswordDialog.password.text"));
        content.add(label);
        password = new JPasswordField(15);
        content.add(password);
        
        JPanel btPanel = new JPanel();
        ok = new JButton(getString("OK.text"));
        ok.addActionListener(this);
        btPanel.add(ok);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(ok);
        cancel = new JButton(getString("CANCEL.text"));
        cancel.addActionListener(this);
        btPanel.add(cancel);
        content.add(btPanel, 2, 2, 1);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        if(o == ok)
        {
            dispose();
        }
        // Only Cancel sets the flag; OK just closes, leaving the entered values readable.
        if(o == cancel)
        {
            canceled = true;
            dispose();
        }
    }
}
