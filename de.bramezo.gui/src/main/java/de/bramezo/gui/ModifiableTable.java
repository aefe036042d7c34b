/*
 * Wraps a scrolling JTable with a column of buttons on its right. Each button's click comes back
 * to this panel, which fires a new event to its own listeners. That event has the panel as source
 * and carries the button's command, so a listener sees the panel rather than an inner button.
 */
package de.bramezo.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * A table with buttons to add, edit and remove rows. The buttons only fire the commands "ADD",
 * "EDIT" and "REMOVE" to the action listeners; the listeners change the model.
 */
public class ModifiableTable extends JPanel implements ActionListener
{
	private JTable m_table;
	private JButton m_add;
	private JButton m_edit;
	private JButton m_remove;
	/**
	 * Called in the order added; a listener added twice is called twice.
	 */
	private List<ActionListener> m_listeners = new ArrayList<ActionListener>();

	public ModifiableTable()
	{
		setLayout(new BorderLayout(5, 5));
		m_table = new JTable();
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		// GridBagLayout leaves no gap for a hidden button
		JPanel buttons = new JPanel(new GridBagLayout());
		m_add = createButton(buttons, "ModifiableTable.add.text", "ADD");
		m_edit = createButton(buttons, "ModifiableTable.edit.text", "EDIT");
		m_remove = createButton(buttons, "ModifiableTable.remove.text", "REMOVE");
		JPanel east = new JPanel(new BorderLayout());
		// Placed at the north edge so the buttons keep their height at the top instead of
		// stretching down the full side.
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
	}

	private JButton createButton(JPanel panel, String key, String command)
	{
		JButton bt = new JButton(Localize.getString(key));
		bt.setActionCommand(command);
		bt.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();
		// Column 0 with the default relative row stacks each new button under the previous one;
		// the horizontal fill gives all buttons the width of the widest.
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.bottom = 5;
		panel.add(bt, gbc);
		return bt;
	}

	public void setEditButtonVisible(boolean b)
	{
		m_edit.setVisible(b);
	}

	public void setModel(TableModel model)
	{
		m_table.setModel(model);
	}

	public TableModel getModel()
	{
		return m_table.getModel();
	}

	public JTable getTable()
	{
		return m_table;
	}

	public void setSingleSelection(boolean b)
	{
		m_table.setSelectionMode(b ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}

	/**
	 * The selected row in view order, -1 when none.
	 */
	public int getSelectedRow()
	{
		return m_table.getSelectedRow();
	}

	public void addActionListener(ActionListener l)
	{
		m_listeners.add(l);
	}

	public void removeActionListener(ActionListener l)
	{
		m_listeners.remove(l);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand());
		// A copy is walked so a listener may add or remove listeners while the event is handed
		// out.
		for(ActionListener l : new ArrayList<ActionListener>(m_listeners))
			l.actionPerformed(evt);
	}
}
