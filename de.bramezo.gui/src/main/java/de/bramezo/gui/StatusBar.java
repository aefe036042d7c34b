/*
 * A status label with an etched border and two leading spaces before its text, always 20 pixels
 * high. Its width stays fixed at m_width (600 by default) unless m_width is MAX_WIDTH (-1), in
 * which case the width the layout passes in is used.
 */
package de.bramezo.gui;

import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JLabel implements Serializable
{
    private int m_width = 600;
    public static final int MAX_WIDTH = -1;
    
    public StatusBar(String text)
    {
        setText(text);
        setBorder(new EtchedBorder());
        super.setBounds(0,0,m_width, 20);
    }
    
    /**
     * Note, height will always be 20
     */
    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        int width = m_width;
        if(m_width == MAX_WIDTH)
            width = w;
        super.setBounds(x, y, width, 20);
    }
    
    public void setWidth(int width)
    {
        m_width = width;
        Rectangle rect = getBounds();
        // Re-applies the current bounds through the overridden setBounds so the new width rule
        // takes effect at once.
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }
    
    @Override
    public void setText(String text)
    {
        super.setText("  "+text);
    }
}
