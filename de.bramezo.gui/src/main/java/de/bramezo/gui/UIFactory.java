package de.bramezo.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This class contains different static methods and fields to ease the creation of components (primarily borders).
 */
public class UIFactory
{
    public static final int LAYOUT_POSITION = 0;
    
    /**
     * Creates a border with an empty border of the given sizes inside and a title border outside.
     */
    public static Border createTitledBorder(String title, int top, int left, int bottom, int right)
    {
        Border b1 = BorderFactory.createTitledBorder(title);
        Border b2 = BorderFactory.createEmptyBorder(top, left, bottom, right);
        // The title frame is outer and the empty border inner, so the padding lies between the
        // frame and the content.
        return BorderFactory.createCompoundBorder(b1, b2);
    }
    
    
    /**
     * Creates a panel with an empty border of the given sizes inside and a title border outside.
     */
    public static JPanel createTitledPanel(String title, int top, int left, int bottom, int right)
    {
        JPanel panel = new JPanel();
        
        panel.setBorder(UIFactory.createTitledBorder(title, top, left, bottom, right));
        return panel;
    }
    
    /**
     * Creates default grid bag constraints which use these Insets:
     * <code>
     * gbc.insets.left = 3;<br>
     * gbc.insets.top = 2;<br>
     * gbc.insets.bottom = 2;<br>
     * gbc.insets.right = 3;<br>
     * </code>
     */
    public static GridBagConstraints createGridBagConstraints() 
    {
        // Insets of 3 left and right and 2 top and bottom give 6 pixels between neighbouring
        // columns and 4 between rows.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 3;
        gbc.insets.top = 2;
        gbc.insets.bottom = 2;
        gbc.insets.right = 3;
        return gbc;
    }
    
    
    /**
     * Creates a horizontal box containing the given components.
     */
    public static JComponent boxComponents(JComponent...components)
    {
        // Components go left to right in argument order, with no spacing added between them.
        Box box = Box.createHorizontalBox();
        for(JComponent comp: components)
        {
            box.add(comp);
        }
        return box;
    }
    
    /**
     * Creates a button without border and margin showing only the icon, with the given action command.
     */
    public static JButton createIconOnlyButton(Icon icon, String actionCommand)
    {
        JButton bt = createIconOnlyButton(icon);
        bt.setActionCommand(actionCommand);
        return bt;
    }
    
    /**
     * Creates a button without border and margin showing only the icon.
     */
    public static JButton createIconOnlyButton(Icon icon)
    {
        JButton button = new JButton();
        // Border and margin are removed so only the icon takes space.
        button.setBorder(null);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setIcon(icon);
        return button;
    }

}
