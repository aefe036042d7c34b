/*
 * JSplitPane with a 4-pixel divider, horizontal by default, plus reference checks for which side
 * holds a component.
 */
package de.bramezo.gui;

import java.awt.Component;

import javax.swing.JSplitPane;

public class DockSplitPane extends JSplitPane
{
    public DockSplitPane(int newOrientation)
    {
        super(newOrientation);
        setDividerSize(4);
    }

    public DockSplitPane()
    {
        this(JSplitPane.HORIZONTAL_SPLIT);

    }

    /**
     * Compares by reference, so a null argument matches an empty left side.
     */
    public boolean isLeftComponent(Component comp)
    {
        return comp == getLeftComponent();
    }

    public boolean isRightComponent(Component comp)
    {
        return comp == getRightComponent();
    }
}
