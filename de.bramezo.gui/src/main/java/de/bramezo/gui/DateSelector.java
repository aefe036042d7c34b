/*
 * Shows a month as a calendar grid under two stepper widgets for month and year, and lets the user
 * pick a day. One GregorianCalendar holds the chosen date. setData redraws the header, week
 * numbers and day buttons from that calendar by walking it across the grid and then restoring the
 * date. Pressing a day button writes that day into the calendar and notifies registered
 * ActionListeners, while mouse releases on the steppers move the month or year and trigger a
 * redraw. showDialog puts the panel in a modal dialog and returns the date once the dialog is
 * gone; a double-click on a day closes it.
 */
package de.bramezo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DateSelector extends JPanel implements ActionListener
{
    /**
     * Holds the selected date and is shared by every method and the mouse listener. setData moves
     * it temporarily while filling the grid.
     */
    private GregorianCalendar           m_cal = new GregorianCalendar();
    private StepperButton m_month;
    private StepperButton m_year;
    private JPanel      m_dayPanel;

    /**
     * Created on the first addActionListener call, so it stays null until someone registers.
     */
    private Vector          m_listeners;

    private ButtonGroup m_btGroup;

    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    public static String[] m_months = {Localize.getString("januar.short.text"), Localize.getString("februar.short.text"), Localize
            .getString("march.short.text"), Localize.getString("april.short.text"), Localize.getString("may.short.text"), Localize
            .getString("june.short.text"), Localize.getString("july.short.text"), Localize.getString("august.short.text"), Localize
            .getString("september.short.text"), Localize.getString("october.short.text"), Localize.getString("november.short.text"), Localize
            .getString("december.short.text")};
    /**
     * Index 0 is Sunday, which matches the grid, whose columns start on Sunday.
     */
    public static String[] m_days = {Localize.getString("sunday.short.text"), Localize.getString("monday.short.text"), Localize
            .getString("tuesday.short.text"), Localize.getString("wednesday.short.text"), Localize.getString("thursday.short.text"), Localize
            .getString("friday.short.text"), Localize.getString("saturday.short.text")};

    /**
     * Filled by createViews with 48 entries in six rows of eight. Indices 0, 8, 16 and so on hold
     * week-number labels; the rest are day toggle buttons.
     */
    private Vector          m_components;

    public DateSelector()
    {
        this(new Date());
    }

    public DateSelector(Date date)
    {
        // A given date has its time of day cleared to midnight. A null date leaves the calendar at
        // the current instant, time of day included.
        if (date != null)
        {
            m_cal.setTime(date);
            m_cal.set(m_cal.HOUR_OF_DAY, 0);
            m_cal.set(m_cal.MINUTE, 0);
            m_cal.set(m_cal.SECOND, 0);
            m_cal.set(m_cal.MILLISECOND, 0);
        }
        // The views must exist before setData runs, because setData writes into the steppers and
        // the grid.
        createViews();
        setData();
    }

    public void addActionListener(ActionListener l)
    {
        if (m_listeners == null)
        {
            m_listeners = new Vector();
        }
        m_listeners.addElement(l);
    }

    public void removeActionListener(ActionListener l)
    {
        if (m_listeners == null)
        {
            return;
        }
        m_listeners.removeElement(l);
    }

    /**
     * Sends one shared event with the command "DATE SELECTED" to the listeners, in the order they
     * were added.
     */
    private void fireActionEvent()
    {
        if (m_listeners == null)
        {
            return;
        }
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "DATE SELECTED");
        for (int i = 0; i < m_listeners.size(); i++)
        {
            ActionListener l = (ActionListener) m_listeners.elementAt(i);
            l.actionPerformed(e);
        }
    }

    public Date getDate()
    {
        return m_cal.getTime();
    }

    /**
     * A null date means today at midnight, while a given date keeps its time of day. In both cases
     * the grid is redrawn.
     */
    public void setDate(Date date)
    {
        if (date == null)
        {
            date = new Date();
            m_cal.setTime(date);
            m_cal.set(m_cal.HOUR_OF_DAY, 0);
            m_cal.set(m_cal.MINUTE, 0);
            m_cal.set(m_cal.SECOND, 0);
            m_cal.set(m_cal.MILLISECOND, 0);
        } else
        {
            m_cal.setTime(date);
        }
        setData();
    }

    private void setData()
    {
        // Month, year and day are read first because the calendar is moved below and restored from
        // these values at the end.
        int month = m_cal.get(m_cal.MONTH);

        m_month.setText(m_months[month]);
        int year = m_cal.get(m_cal.YEAR);
        m_year.setText("" + year);

        int day = m_cal.get(m_cal.DAY_OF_MONTH);

        m_cal.set(m_cal.DAY_OF_MONTH, 1);

        m_cal.setFirstDayOfWeek(0);
        // Step back to the Sunday on or before the first of the month
        int d = m_cal.get(m_cal.DAY_OF_WEEK);
        // Example: if the 1st falls on a Wednesday (DAY_OF_WEEK 4), the loop runs three times and
        // the grid starts on the last Sunday of the previous month. Six rows of seven days cover
        // the worst case of six leading days plus 31.
        while (d > m_cal.SUNDAY)
        {
            m_cal.add(m_cal.DAY_OF_MONTH, -1);
            d--;
        }
        // Days outside the shown month get colours 25 brighter per channel, capped at 255. A
        // channel of 200 becomes 225, and 238 becomes 255.
        Color bgColor = getBackground();
        int r = bgColor.getRed() + 25;
        int g = bgColor.getGreen() + 25;
        int b = bgColor.getBlue() + 25;
        r = r < 256 ? r : 255;
        g = g < 256 ? g : 255;
        b = b < 256 ? b : 255;
        Color bgColor2 = new Color(r, g, b);
        Color fgColor = getForeground();
        r = fgColor.getRed() + 25;
        g = fgColor.getGreen() + 25;
        b = fgColor.getBlue() + 25;
        r = r < 256 ? r : 255;
        g = g < 256 ? g : 255;
        b = b < 256 ? b : 255;
        Color fgColor2 = new Color(r, g, b);
        // Each day cell moves the calendar forward by one day, so the loop walks through 42
        // consecutive days; week labels do not move it.
        for (int i = 0; i < m_components.size(); i++)
        {
            if (i % 8 == 0)
            {
                // Read on the Sunday that starts the row.
                int week = m_cal.get(m_cal.WEEK_OF_YEAR);
                JLabel label = (JLabel) m_components.elementAt(i);
                label.setText("" + week);
            } else
            {
                d = m_cal.get(m_cal.DAY_OF_MONTH);
                int m = m_cal.get(m_cal.MONTH);
                int y = m_cal.get(m_cal.YEAR);
                AbstractButton bt = (AbstractButton) m_components.elementAt(i);
                bt.setText("" + d);
                // Days of the neighbouring months are drawn in the lighter colours.
                if (m != month)
                {
                    bt.setBackground(bgColor2);
                    bt.setForeground(fgColor2);
                } else
                {
                    bt.setBackground(bgColor);
                    bt.setForeground(fgColor);
                }
                // Only the cell whose day and month both match is selected, so the same day number
                // in an adjacent month is skipped. The ButtonGroup clears the previous selection.
                if (day == d && m == month)
                {
                    bt.setSelected(true);
                }
                // The month is zero-based as in Calendar, so January 15 of year Y gives "Y.0.15".
                // actionPerformed parses it back without any adjustment.
                bt.setActionCommand("" + y + "." + m + "." + d);
                m_cal.add(m_cal.DAY_OF_MONTH, 1);
            }
        }

        // Puts the selected date back after the walk across the grid.
        m_cal.set(year, month, day);
        repaint();
    }

    public void setMonthYearBackground(Color col)
    {
        m_month.setBackground(col);
        m_year.setBackground(col);
    }

    public void setMonthYearForeground(Color col)
    {
        m_month.setForeground(col);
        m_year.setForeground(col);
    }

    /**
     * Besides the day-name area, this changes the colour that setData reads for day buttons; the
     * change shows at the next redraw.
     */
    public void setDayNameBackground(Color col)
    {
        setBackground(col);
        m_dayPanel.setBackground(col);
    }

    /**
     * Only week-number labels are affected, because m_components holds those labels and the day
     * buttons but not the day-name header.
     */
    public void setWeekBackground(Color col)
    {
        Component c;
        for (int i = 0; i < m_components.size(); i++)
        {
            c = (Component) m_components.elementAt(i);
            if (c instanceof JLabel)
            {
                c.setBackground(col);
            }
        }
    }

    public void setWeekForeground(Color col)
    {
        Component c;
        for (int i = 0; i < m_components.size(); i++)
        {
            c = (Component) m_components.elementAt(i);
            if (c instanceof JLabel)
            {
                c.setForeground(col);
            }
        }
    }

    /**
     * Only day buttons are registered here, so the command always has their "year.month.day" form
     * with a zero-based month.
     */
    public void actionPerformed(ActionEvent e)
    {
        StringTokenizer tokenizer = new StringTokenizer(e.getActionCommand(), ".");
        int y = Integer.parseInt(tokenizer.nextToken());
        int m = Integer.parseInt(tokenizer.nextToken());
        int d = Integer.parseInt(tokenizer.nextToken());
        m_cal.set(y, m, d);
        fireActionEvent();
    }

    /**
     * Builds the header of two steppers and an 8-column grid made of a day-name row followed by
     * six week rows.
     */
    private void createViews()
    {
        m_components = new Vector();
        setLayout(new BorderLayout());
        m_btGroup = new ButtonGroup();

        JPanel monthYear = new JPanel();
        monthYear.setLayout(new GridLayout(1, 2, 0, 0));

        SelectorMouseListener listener = new SelectorMouseListener();

        m_month = new StepperButton();
        m_month.addMouseListener(listener);
        monthYear.add(m_month);

        m_year = new StepperButton();
        m_year.addMouseListener(listener);
        monthYear.add(m_year);

        m_dayPanel = new JPanel();
        m_dayPanel.setLayout(new GridLayout(7, 8, 0, 0));

        // Header and week-number labels share the look-and-feel's combo box selection colour.
        Color labelBG = UIManager.getDefaults().getColor("ComboBox.selectionBackground");
        JLabel label = new JLabel();
        label.setBackground(labelBG);
        label.setOpaque(true);
        // Empty corner cell above the week-number column.
        m_dayPanel.add(label);

        label = new JLabel(m_days[0], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[1], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[2], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[3], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[4], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[5], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);
        label = new JLabel(m_days[6], JLabel.CENTER);
        label.setBackground(labelBG);
        label.setOpaque(true);
        m_dayPanel.add(label);

        // 6 rows, each with a week number label followed by 7 day buttons
        for (int i = 0; i < 48; i++)
        {
            if (i % 8 == 0)
            {
                label = new JLabel(" ", JLabel.CENTER);
                label.setBackground(labelBG);
                label.setOpaque(true);
                m_dayPanel.add(label);
                m_components.addElement(label);
            } else
            {
                JToggleButton bt = new JToggleButton("");
                // One ButtonGroup makes the day buttons mutually exclusive.
                m_btGroup.add(bt);
                bt.setFocusPainted(false);
                bt.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
                m_dayPanel.add(bt);
                // The mouse listener handles double-click closing and the redraw; the action
                // listener stores the chosen date.
                bt.addMouseListener(listener);
                bt.addActionListener(this);
                m_components.addElement(bt);
            }
        }

        add("Center", m_dayPanel);
        add("North", monthYear);
    }

    /**
     * Same as the five-argument form, without an image.
     */
    public Date showDialog(Component parent, Date date, String title, String message)
    {
        return showDialog(parent, date, title, message, null);
    }

    public Date showDialog(Component parent, Date date, String title, String message, Image image)
    {
        // A null date opens the dialog on today.
        setDate(date);
        Window w = SwingUtilities.getWindowAncestor(parent);
        JDialog dlg = null;
        // The parent's window becomes the dialog's owner: used directly when it is a Frame,
        // otherwise cast to Dialog.
        if (w instanceof Frame)
        {
            dlg = new JDialog((Frame) w);
        } else
        {
            dlg = new JDialog((Dialog) w);
        }
        JPanel content = new JPanel();
        // With a message, the panel sits inside a TitledPanel, the only place the image can
        // appear. Without a message, the image is ignored.
        if (message != null)
        {
            TitledPanel tpanel = new TitledPanel(message);
            tpanel.setComponent(content);
            dlg.getContentPane().add(tpanel);
            if (image != null)
            {
                tpanel.setImage(image);
            }
        } else
        {
            dlg.getContentPane().add(content);
        }
        content.setLayout(new BorderLayout());
        content.add(this, "Center");

        dlg.setTitle(title);
        dlg.pack();
        Point p = new Point(-20, -20);
        SwingUtilities.convertPointToScreen(p, parent);
        SwingUtils.moveIntoScreen(dlg);
        dlg.setLocation(p);
        // The dialog is modal, so show blocks until the dialog is disposed, for example by a
        // double-click on a day or by closing it. The result is whatever the calendar holds at
        // that point, including any month or year steps.
        dlg.setModal(true);
        dlg.setLocationRelativeTo(SwingUtilities.getRoot(parent));
        dlg.show();
        return getDate();
    }

    /**
     * Demo that shows the selector at today's date in a plain frame.
     */
    public static void main(String[] args)
    {
        Frame f = new Frame();
        f.setSize(400, 400);
        f.add(new DateSelector());
        f.show();
    }

    /**
     * On the header widgets, steps the month or year; on a double-click of a day, closes the
     * enclosing dialog. It redraws after every release.
     */
    class SelectorMouseListener extends MouseAdapter
    {
        public void mouseReleased(MouseEvent e)
        {
            Object o = e.getSource();
            if (o == m_month)
            {
                // The right half steps forward and the left half steps back. The calendar is
                // lenient, so December plus one becomes January of the next year, and January 31
                // plus one month spills past February into March.
                if (isRightClicked(e))
                {
                    int m = m_cal.get(m_cal.MONTH);
                    m_cal.set(m_cal.MONTH, m + 1);
                } else
                {
                    int m = m_cal.get(m_cal.MONTH);
                    m_cal.set(m_cal.MONTH, m - 1);
                }
            } else if (o == m_year)
            {
                // Same rule for the year. February 29 moved to a year without that day becomes
                // March 1.
                if (isRightClicked(e))
                {
                    int y = m_cal.get(m_cal.YEAR);
                    m_cal.set(m_cal.YEAR, y + 1);
                } else
                {
                    int y = m_cal.get(m_cal.YEAR);
                    m_cal.set(m_cal.YEAR, y - 1);
                }
            } else
            {
                // Reached for day buttons. Disposing the dialog ends the modal wait in showDialog.
                if (e.getClickCount() > 1)
                {
                    Window w = SwingUtilities.getWindowAncestor(DateSelector.this);
                    if (w instanceof Dialog)
                    {
                        ((Dialog) w).dispose();
                    }
                }
            }
            setData();
        }
        
        /**
         * True when the release lands right of the middle. On a 100-pixel-wide widget, x 51 counts
         * as right and x 50 as left.
         */
        private boolean isRightClicked(MouseEvent e)
        {
            Component c = (Component)e.getSource();
            Dimension dim = c.getSize();
            return e.getX() > dim.width / 2;
        }
    }
    
    /**
     * A label between two triangle arrows, placed by hand with no layout manager. Clicks are
     * handled by SelectorMouseListener, not here.
     */
    class StepperButton extends JPanel
    {
        private JLabel m_label;
        private int m_arrowWidth = 10;
        private int m_arrowHeight = 10;
        private int m_space = 3;
        private Polygon m_leftArrow;
        private Polygon m_rightArrow;
        
        public StepperButton()
        {
            setLayout(null);
            m_label = new JLabel(" ", JLabel.CENTER);
            m_label.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
            add(m_label);
            // The label starts after a margin, an arrow and a gap: 2*3+10 = 16 pixels.
            m_label.setLocation(m_space*2+m_arrowWidth, 0);
        }
        
        /**
         * For a width w, the label spans 16 to w-16. The left arrow occupies x 3 to 13 and points
         * left; the right arrow occupies w-13 to w-3 and points right. Both are centred on the
         * label's height.
         */
        private void createPolys()
        {
            Dimension dim = m_label.getSize();
            int y = (dim.height  - m_arrowHeight) /2;
            m_leftArrow = new Polygon();
            m_leftArrow.addPoint(m_space+m_arrowWidth, y);
            m_leftArrow.addPoint(m_space+m_arrowWidth, y+m_arrowHeight);
            m_leftArrow.addPoint(m_space, y+m_arrowHeight/2);
            m_rightArrow = new Polygon();
            m_rightArrow.addPoint(3*m_space+m_arrowWidth+dim.width, y);
            m_rightArrow.addPoint(3*m_space+m_arrowWidth+dim.width, y+m_arrowHeight);
            m_rightArrow.addPoint(3*m_space+2*m_arrowWidth+dim.width, y+m_arrowHeight/2);
        }
        
        public void setText(String text)
        {
            m_label.setText(text);
        }
        
        /**
         * Adds room for both arrows and four 3-pixel gaps, which is the label width plus 32.
         */
        public Dimension getPreferredSize()
        {
            Dimension dim = m_label.getPreferredSize();
            dim.width += 4 * m_space + 2 * m_arrowWidth;
            return dim;
        }
        
        /**
         * Sizes the label to the width left after both arrow areas, then rebuilds the arrows.
         * createPolys reads the label size, so it must run after the label is sized here.
         */
        public void setBounds(int x, int y, int w, int h)
        {
            super.setBounds(x, y, w, h);
            int wd = w - 4 * m_space - 2 * m_arrowWidth;
            m_label.setSize(wd, h);
            createPolys();
        }
        
        /**
         * Arrows are painted after the children in the label's text colour, so
         * setMonthYearForeground recolours them too.
         */
        public void paint(Graphics g)
        {
            super.paint(g);
            g.setColor(m_label.getForeground());
            g.fillPolygon(m_leftArrow);
            g.fillPolygon(m_rightArrow);
        }
    }
}
