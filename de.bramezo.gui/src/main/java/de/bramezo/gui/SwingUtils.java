/*
 * Static Swing helpers: keeping a window on screen, finding a child's index, and walking a
 * component tree to set enabled state or tooltips. Both tree walks use an explicit stack instead
 * of recursion, so deep trees cannot overflow the call stack.
 */
package de.bramezo.gui;

import de.bramezo.util.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class SwingUtils
{
    public static final String CLIENT_PROPERTY_IGNORE_ENABLE_RECURSIVE = "CLIENT_PROPERTY_IGNORE_ENABLE_RECURSIVE";
    
    public static void moveIntoScreen(Window win)
    {
        // Overflow past the right and bottom edges is fixed first, then the left and top clamps
        // win, so a window larger than the screen ends at 0. Example: screen 1920 wide, window 800
        // wide at x=1500 gives 2300 > 1920, so x becomes 1120.
        Point p = win.getLocation();
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim = win.getSize();
        
        if(p.x + dim.width > screenDim.width)
        {
            p.x = screenDim.width - dim.width;
        }
        if(p.x < 0)
        {
            p.x = 0;
        }
        if(p.y + dim.height > screenDim.height)
        {
            p.y = screenDim.height-dim.height;
        }
        if(p.y < 0)
        {
            p.y = 0;
        }
        win.setLocation(p);
    }

    public static int indexOf(Container parent, Component child)
    {
        return Utilities.indexOf(parent.getComponents(), child);
    }
    
    public static void setEnabledRecursive(Container cont, boolean enabled)
    {
        setEnabledRecursive(cont, enabled, false);
    }
    
    /**
     * forced=true overrides the ignore client property; text components are made read-only or
     * editable instead of being disabled.
     */
    public static void setEnabledRecursive(Container cont, boolean enabled, boolean forced)
    {
        Stack<Component> comps = new Stack<Component>();
        comps.push(cont);
        while(!comps.isEmpty())
        {
            Component comp = comps.pop();
            
            // For a scroll pane only the viewed component is pushed; the pane itself, its viewport
            // and its scrollbars are left unchanged.
            if(comp instanceof JScrollPane)
            {
                JScrollPane sp = (JScrollPane) comp;
                if(sp.getViewport().getView() != null)
                    comps.push(sp.getViewport().getView());
                continue; //do the rest later, again!
            }
            // Children are pushed before this component's own check, so a component marked to be
            // ignored still has its children processed.
            if(comp instanceof Container)
            {
                Container con = (Container) comp;
                for(int i = 0; i < con.getComponentCount(); i++)
                {
                    comps.push(con.getComponent(i));
                }
            }
            // Text components never consult the ignore property; they only switch editability.
            if(comp instanceof JTextComponent)
            {
                ((JTextComponent)comp).setEditable(enabled);
            }
            else if(comp instanceof JComponent)
            {
                JComponent jcomp = (JComponent) comp;
                Boolean ignore = (Boolean) jcomp.getClientProperty(CLIENT_PROPERTY_IGNORE_ENABLE_RECURSIVE);               
                // The property must be Boolean.TRUE, and forced must be false, for the component
                // to be skipped.
                if(ignore != null && ignore && forced == false)
                {
                    continue;
                }
                else
                {
                    comp.setEnabled(enabled);
                }
            }
            else
            {
                comp.setEnabled(enabled);
            }
        }
    }

    public static void setTooltipRecursive(Container cont, String tooltip)
    {
        Stack<Component> comps = new Stack<Component>();
        comps.push(cont);
        while(!comps.isEmpty())
        {
            Component comp = comps.pop();
            // Unlike setEnabledRecursive, scroll panes are treated as ordinary containers here, so
            // their scrollbars get the tooltip too.
            if(comp instanceof Container)
            {
                Container con = (Container) comp;
                for(int i = 0; i < con.getComponentCount(); i++)
                {
                    comps.push(con.getComponent(i));
                }
            }
            if(comp instanceof JComponent)
            {
                JComponent jcomp = (JComponent) comp;
                jcomp.setToolTipText(tooltip);
            }
        }
    }
    
}
