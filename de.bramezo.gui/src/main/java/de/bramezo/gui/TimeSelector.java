/*
 * Two spinners pick an hour in 0..23 and a minute in 0..59, starting from the given time or from
 * the clock; getTime builds a new Time from their values.
 */
package de.bramezo.gui;

import de.bramezo.util.Time;

import java.awt.FlowLayout;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Hour and minute spinners. A null time starts at the current time of day.
 */
public class TimeSelector extends JPanel
{
	private JSpinner m_hour;
	private JSpinner m_min;

	public TimeSelector(Time time)
	{
		int h;
		int m;
		if(time != null)
		{
			h = time.getHour();
			m = time.getMin();
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			h = cal.get(Calendar.HOUR_OF_DAY);
			m = cal.get(Calendar.MINUTE);
		}
		setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
		m_hour = new JSpinner(new SpinnerNumberModel(h, 0, 23, 1));
		// The 00 pattern shows single digits with a leading zero, so 7 shows as 07.
		m_hour.setEditor(new JSpinner.NumberEditor(m_hour, "00"));
		add(m_hour);
		add(new JLabel(":"));
		m_min = new JSpinner(new SpinnerNumberModel(m, 0, 59, 1));
		m_min.setEditor(new JSpinner.NumberEditor(m_min, "00"));
		add(m_min);
	}

	public Time getTime()
	{
		int h = (Integer) m_hour.getValue();
		int m = (Integer) m_min.getValue();
		// Pads both parts to two digits, so 9 and 5 become 09:05.
		return new Time((h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m);
	}
}
