/*
 * Shows a modal help dialog at startup whose text comes from numbered localized lines, plus a
 * checkbox that controls whether the dialog appears again. The static show(Frame) reads
 * "StartupHelp.enabled" from the shared "application" configuration and only builds the dialog
 * when the value is absent or "true". The constructor builds, packs and shows the dialog, and
 * because it is modal it returns only after Close disposes it. Toggling the checkbox writes the
 * new value back to the same key at once, so the choice is stored even before the dialog is
 * closed.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.util.Localizer;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StartupHelp extends JDialog implements ActionListener
{
    private JButton m_close;
    private JCheckBox m_enable;

    private static Configuration config;

    static
    {
        // Loaded once when the class is loaded; show and actionPerformed read and write this same
        // configuration object.
        config = ConfigurationFactory.getInstance().getConfiguration("application");

    }

    public StartupHelp(Frame parent)
    {
        super(parent, true);
        setTitle(getString("StartupHelp.title"));
        createViews();
        pack();
        setLocationRelativeTo(this);
        // Blocks here until dispose() is called from actionPerformed, because the dialog was
        // created modal.
        show();
    }

    public static void show(Frame frame)
    {
        String tmp = config.getString("StartupHelp.enabled");
        // A missing key counts as enabled, so the dialog shows by default; any other value, such
        // as "false", suppresses it.
        if (tmp == null || tmp.equalsIgnoreCase("true"))
        {
            new StartupHelp(frame);
        }
    }

    private void createViews()
    {
        JPanel content = new JPanel();
        content.setBorder(new EmptyBorder(15, 15, 15, 15));
        content.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 3;
        gbc.gridx = 1;
        gbc.gridy = 1;
        // Starting with an empty string adds one blank label first, then reads StartupHelp.line1,
        // line2, and so on until a lookup fails.
        String line = "";
        int count = 1;
        while (line != null)
        {
            JLabel label = new JLabel(line);
            // The row is advanced before each add, so the first label sits in row 2 and each later
            // line one row below.
            gbc.gridy++;
            content.add(label, gbc);
            try
            {
                // A missing key ends the loop whether getString throws or returns null, since
                // calling equals on null also throws into the catch.
                line = getString("StartupHelp.line" + count++);
                if (line.equals(""))
                    line = "     ";
            }
            catch (Exception ex)
            {
                line = null;
            }
        }

        gbc.gridwidth = 1;

        m_enable = new JCheckBox(getString("StartupHelp.enabled.text"), true);
        m_enable.addActionListener(this);
        gbc.gridy++;
        content.add(m_enable, gbc);

        m_close = new JButton(getString("CLOSE"));
        m_close.addActionListener(this);
        // The checkbox stays in column 1 and Close moves to column 3 on the same row, pushed to
        // the right edge.
        gbc.gridx += 2;
        gbc.anchor = GridBagConstraints.EAST;
        content.add(m_close, gbc);

        setContentPane(content);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        if (o == m_close)
            dispose();
        else
        {
            // Any event not from Close must come from the checkbox, the only other component with
            // this listener.
            boolean b = m_enable.isSelected();
            config.setString("StartupHelp.enabled", (b ? "true" : "false"));
        }
    }

    private String getString(String key)
    {
        Localizer localizer = Localizer.getInstance("/localization/de.bramezo.gui");
        return localizer.getString(key);
    }
}
