package de.bramezo.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A grid of a fixed number of columns, filled row by row. Each row's first cell is indented by
 * the indent size.
 */
public class PartitionedPanel extends JPanel
{
	private int m_columns;
	private int m_row;
	private int m_column;
	private int m_indent = 10;

	public PartitionedPanel()
	{
		this(2);
	}

	public PartitionedPanel(int columns)
	{
		m_columns = Math.max(1, columns);
		setLayout(new GridBagLayout());
	}

	public void setIndentSize(int indent)
	{
		m_indent = indent;
	}

	@Override
	public Component add(Component comp)
	{
		add(comp, GridBagConstraints.HORIZONTAL, 1, 1);
		return comp;
	}

	/**
	 * @param fill one of GridBagConstraints' fill values
	 */
	public void add(Component comp, int fill, int width, int height)
	{
		add(comp, fill, width, height, 0.0, 0.0);
	}

	/**
	 * Starts a new row first when the component does not fit into the current one.
	 */
	public void add(Component comp, int fill, int width, int height, double weightx, double weighty)
	{
		if(m_column > 0 && m_column + width > m_columns)
			breakRow();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = m_column;
		gbc.gridy = m_row;
		gbc.gridwidth = width;
		gbc.gridheight = height;
		gbc.fill = fill;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, m_column == 0 ? m_indent : 3, 2, 3);
		super.add(comp, gbc);
		m_column += width;
		if(m_column >= m_columns)
			breakRow();
		revalidate();
	}

	/**
	 * Ends the current row; does nothing at the start of a row.
	 */
	public void breakRow()
	{
		if(m_column > 0)
		{
			m_column = 0;
			m_row++;
		}
	}

	/**
	 * A row of its own with the text followed by a line.
	 */
	public void addSeparator(String text)
	{
		breakRow();
		JPanel sep = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		gbc.insets.right = 5;
		sep.add(label, gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		sep.add(new JSeparator(), gbc);
		int indent = m_indent;
		m_indent = 3;
		add(sep, GridBagConstraints.HORIZONTAL, m_columns, 1);
		m_indent = indent;
	}

	@Override
	public void removeAll()
	{
		super.removeAll();
		m_row = 0;
		m_column = 0;
		revalidate();
		repaint();
	}
}
