/*
 * Swing panel with three vertical 0–255 sliders whose values form an RGB color, with an optional
 * swatch showing it. It reports two kinds of events. Change listeners hear each slider movement
 * through stateChanged, while action listeners get one "COLOR SELECTED" event when the mouse is
 * released on any slider. setColor moves all three sliders under the m_internalChange flag, so
 * listeners get a single change event instead of one per slider. Listener lists are created on the
 * first add or remove.
 */
package de.bramezo.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorChooser extends JPanel implements ChangeListener
{
   private JSlider m_red;
   private JSlider m_green;
   private JSlider m_blue;
   private JPanel m_preview;
   private Vector m_actionListeners;
   private Vector m_changeListeners;
   private ActionGenerator m_actionGenerator;
   /**
    * True only inside setColor; while it is set, fireChangeEvent sends nothing.
    */
   private boolean m_internalChange = false;
   
   public ColorChooser(boolean preview)
   {
      // Must exist before createSlider runs, because each slider registers it as its mouse
      // listener.
      m_actionGenerator = new ActionGenerator();
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets.bottom = 2;
      gbc.insets.top = 2;
      gbc.insets.left = 2;
      gbc.insets.right = 2;
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.fill = GridBagConstraints.BOTH;
      JLabel label = new JLabel("R");
      add(label, gbc);
      gbc.gridx++;
      label = new JLabel("G");
      add(label, gbc);
      gbc.gridx++;
      label = new JLabel("B");
      add(label, gbc);
      gbc.gridx = 1;
      gbc.gridy++;
      gbc.weighty = 1;
      m_red = createSlider();
      add(m_red, gbc);
      
      gbc.gridx++;
      m_green = createSlider();
      add(m_green, gbc);
      gbc.gridx++;
      m_blue = createSlider();
      add(m_blue, gbc);
      gbc.gridx = 1;
      gbc.gridy++;
      // Bottom row: the label spans columns 1 and 2, and the swatch sits under the blue slider in
      // column 3.
      gbc.gridwidth = 2;
      gbc.weighty = 0;
      if(preview)
      {
         label = new JLabel("Selected");
         add(label, gbc);
         gbc.gridwidth = 1;
         gbc.gridx += 2;
         gbc.fill = GridBagConstraints.BOTH;
         m_preview = new JPanel();
         add(m_preview, gbc);
      }
   }
   
   private JSlider createSlider()
   {
      // The range 0 to 255 matches one Color component, so getColor uses the values without
      // scaling.
      JSlider sl = new JSlider(JSlider.VERTICAL, 0, 255, 0);
      sl.addChangeListener(this);
      sl.setPaintTicks(true);
      sl.setMajorTickSpacing(25);
      sl.setMinorTickSpacing(5);
      sl.addMouseListener(m_actionGenerator);
      return sl;
   }
   
   public void addChangeListener(ChangeListener l)
   {
      if(m_changeListeners == null)
      {
         m_changeListeners = new Vector();
      }
      m_changeListeners.add(l);
   }
   
   public void removeChangeListener(ChangeListener l)
   {
      if(m_changeListeners == null)
      {
         m_changeListeners = new Vector();
      }
      m_changeListeners.remove(l);
   }
   
   public Color getColor()
   {
      return new Color(m_red.getValue(), m_green.getValue(), m_blue.getValue());
   }
   
   /**
    * Called by each of the three sliders. The swatch is updated even during setColor, but whether
    * listeners hear about it is decided in fireChangeEvent.
    */
   public void stateChanged(ChangeEvent e)
   {
      if(m_preview != null)
      {
         Color col = getColor();
         m_preview.setBackground(col);
      }
      fireChangeEvent();
   }
   
   private void fireChangeEvent()
   {
      if(m_internalChange == false && m_changeListeners != null)
      {
         ChangeEvent ev = new ChangeEvent(this);
         for(int i = 0; i < m_changeListeners.size(); i++)
         {
            ((ChangeListener)m_changeListeners.elementAt(i)).stateChanged(ev);
         }
      }
   }
   
   public void addActionListener(ActionListener l)
   {
      if(m_actionListeners == null)
      {
         m_actionListeners = new Vector();
      }
      m_actionListeners.add(l);
   }
   
   public void removeActionListener(ActionListener l)
   {
      if(m_actionListeners == null)
      {
         m_actionListeners = new Vector();
      }
      m_actionListeners.remove(l);
   }
   
   /**
    * Example: setColor(new Color(10, 20, 30)) starting from black changes all three sliders, and
    * each change is suppressed; then exactly one event goes out at the end. A null col throws
    * NullPointerException before any slider moves.
    */
   public void setColor(Color col)
   {
      m_internalChange = true;
      m_red.setValue(col.getRed());
      m_green.setValue(col.getGreen());
      m_blue.setValue(col.getBlue());
      if(m_preview != null)
      {
         m_preview.setBackground(col);
      }
      m_internalChange = false;
      // One event covers the whole update and is sent even when no slider value actually changed.
      fireChangeEvent();
   }
   
   /**
    * Shared by all three sliders, so releasing the mouse on any of them fires the action, whether
    * or not the value moved.
    */
   class ActionGenerator extends MouseAdapter
   {
      public void mouseReleased(MouseEvent e)
      {
         if(m_actionListeners != null)
         {
            ActionEvent ev = new ActionEvent(ColorChooser.this, 0, "COLOR SELECTED");
            for(int i = 0; i < m_actionListeners.size(); i++)
            {
               ((ActionListener)m_actionListeners.elementAt(i)).actionPerformed(ev);
            }
         }
      }
   }
}
