/*
 * Edits an XML file of document types and the properties file that points to it. The table lists
 * the Type elements under the root DocTypes. Selecting a row fills the lower panel with text
 * fields whose key listeners write straight into that element's attributes and its select
 * children, so the in-memory document always holds the edited state. Nothing reaches disk until OK
 * calls save, which first stores the properties with the XML file's path and then writes the XML.
 * Only the newest dialog is kept in instance, and building one hides the previous one.
 */
package de.bramezo.scan;

import de.bramezo.gui.ModifiableTable;
import de.bramezo.gui.PartitionedPanel;
import de.bramezo.log.Log;
import de.bramezo.util.Localizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class SettingsDialog extends JDialog
{
	private static final Log LOG = Log.getLogger(SettingsDialog.class);
	private File docTypeFile;
	private File confFile;
	private Properties props;
	private JTextField docTypeFilePath;
	private Document doc;
	private ModifiableTable table;
	/**
	 * The most recently built dialog; the constructor hides the one it replaces.
	 */
	private static SettingsDialog instance;
	private PartitionedPanel typeContent;
	
	public SettingsDialog(File docTypeFile, File confFile, Properties props)
	{
		if(instance != null)
		{
			instance.setVisible(false);
		}
		instance = this;
		this.docTypeFile = docTypeFile;
		this.confFile = confFile;
		this.props = props;
		setTitle(getString("settings.text"));
		SAXReader reader = createReader();
		try {
			doc = reader.read(docTypeFile);
		} catch (DocumentException e) {
			LOG.error("", e);
			// An unreadable file is edited as an empty list of types.
			doc = DocumentHelper.createDocument(DocumentHelper.createElement("DocTypes"));
		}
		createViews();
	}
	/**
	 * Creates a reader that does not resolve external entities or DTDs.
	 */
	private SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser lacks one of these features, the error is logged and the reader is
			// returned with the features set before it.
			LOG.error("", e);
		}
		return reader;
	}
	private void createViews()
	{
		PartitionedPanel panel = new PartitionedPanel(2);
		getContentPane().add(panel);
		JLabel label = new JLabel(getString("docTypeFile.text"));
		panel.add(label);
		docTypeFilePath = new JTextField(30);
		// Shown read-only; the path changes only through the ... button.
		docTypeFilePath.setText(docTypeFile.getPath());
		docTypeFilePath.setEnabled(false);
		JButton path = new JButton("...");
		path.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				selectPath();
			}
		});
		JPanel cont = new JPanel();
		cont.setLayout(new BorderLayout(5, 5));
		cont.add(docTypeFilePath, BorderLayout.CENTER);
		cont.add(path, BorderLayout.EAST);
		panel.add(cont);
		panel.addSeparator("Types");
		table = new ModifiableTable();
		table.setEditButtonVisible(false);
		final DocTypeTableModel model = new DocTypeTableModel(doc);
		table.setModel(model);
		// With sorting on, view rows differ from model rows, so every row lookup below converts
		// between them.
		table.getTable().setAutoCreateRowSorter(true);
		table.setSingleSelection(true);
		table.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int row = table.getSelectedRow();
				if(row >= 0)
				{
					row = table.getTable().convertRowIndexToModel(row);
					// XPath positions start at 1, so model row 0 is taken to be Type[1], the first
					// Type element.
					Element el = (Element) doc.selectSingleNode("/DocTypes/Type[" + (row+1) + "]");
					showSelects(el);					
				}
			}
		});
		table.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The model of the file loaded last through "...", not the first one.
				DocTypeTableModel model = (DocTypeTableModel) table.getModel();
				if("ADD".equals(e.getActionCommand()))
				{
					// A new Type has no attributes or select elements. Selecting its row below
					// also fires the selection listener, which shows its empty fields.
					doc.getRootElement().addElement("Type");
					model.fireTableDataChanged();
					// The new row's place in the table, which may be sorted.
					int row = table.getTable().convertRowIndexToView(model.getRowCount() - 1);
					table.getTable().setRowSelectionInterval(row, row);
				}
				if("REMOVE".equals(e.getActionCommand()))
				{
					int row = table.getSelectedRow();
					if(row >= 0)
					{
						row = table.getTable().convertRowIndexToModel(row);
						Element el = (Element) doc.selectSingleNode("/DocTypes/Type[" + (row+1) + "]");
						// Detaching removes the element from the document, which is what the table
						// shows after the refresh.
						el.detach();
						model.fireTableDataChanged();
					}
				}
			}
		});
		table.setPreferredSize(new Dimension(700,200));
		panel.add(table, 1, 2, 1, 1.0, 1.0);
		
		panel.addSeparator("Configuration");
		
		// Five columns fit one select row: the Pattern label and field, the Parameter label and
		// field, and the minus button.
		typeContent = new PartitionedPanel(5);
		typeContent.setIndentSize(5);
		JScrollPane spane = new JScrollPane(typeContent);
		spane.setPreferredSize(new Dimension(700,200));
		panel.add(spane,1,2,1,1.0,1.0);
		JButton ok = new JButton(getString("OK.text"));
		panel.add(ok);
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A failed save keeps the dialog open with the edits.
				if(save())
					setVisible(false);
			}
		});
		// Selecting the first type at once fills the configuration panel.
		if(table.getModel().getRowCount() > 0)
		{
			table.getTable().setRowSelectionInterval(0, 0);
		}
	}
	
	protected void selectPath()
	{
		// A save dialog lets a new file name be typed; the chooser starts in the current file's
		// folder.
		JFileChooser fc = new JFileChooser(docTypeFile.getAbsoluteFile().getParentFile());
		fc.setSelectedFile(docTypeFile);
		int ret = fc.showSaveDialog(this);
		if(ret == JFileChooser.APPROVE_OPTION)
		{
			if(fc.getSelectedFile() != null)
			{
				// docTypeFile is replaced before reading. If the read fails, the old document
				// stays loaded and the path field stays unchanged, but save will write that
				// document to the newly chosen file.
				docTypeFile = fc.getSelectedFile();
				SAXReader reader = createReader();
				try {
					doc = reader.read(docTypeFile);
					table.setModel(new DocTypeTableModel(doc));
					docTypeFilePath.setText(docTypeFile.getPath());
					// Clears the old type's fields; reselecting the first row refills them from
					// the new document.
					typeContent.removeAll();
					if(table.getModel().getRowCount() > 0)
					{
						table.getTable().setRowSelectionInterval(0, 0);
					}
				} catch (DocumentException e) {
					LOG.error("", e);
				}
			}
		}
	}
	
	/**
	 * Binds one text field to one attribute of an element: the field starts with the attribute's
	 * current value, and each key release copies the whole text into the attribute.
	 */
	class AttributeKeyAdapter extends KeyAdapter
	{
		JTextField field;
		Element element;
		String attribute;
		
		public AttributeKeyAdapter(JTextField field, Element element, String attribute)
		{
			super();
			this.field = field;
			this.element = element;
			this.attribute = attribute;
			field.setText(element.attributeValue(attribute));
		}
		@Override
		public void keyReleased(KeyEvent e) {
			super.keyReleased(e);
			element.addAttribute(attribute, field.getText());
		}
	}
	
	protected void showSelects(final Element type)
	{
		// Rebuilds the panel from scratch for the given Type. The plus and minus buttons change
		// the document and call this again, so the fields always match its select children.
		typeContent.removeAll();
		JLabel label = new JLabel("Name");
		typeContent.add(label);
		JTextField tf = new JTextField(30);
		tf.addKeyListener(new AttributeKeyAdapter(tf, type, "name"));
		typeContent.add(tf);
		typeContent.breakRow();
		label = new JLabel("Filename");
		typeContent.add(label);
		tf = new JTextField(30);
		tf.addKeyListener(new AttributeKeyAdapter(tf, type, "fileTargetName"));
		typeContent.add(tf);
		typeContent.breakRow();
		// One row per select child, in document order.
		List nodes = type.selectNodes("select");
		for(int i=0; i<nodes.size(); i++)
		{
			final Element select = (Element) nodes.get(i);
			label = new JLabel("Pattern");
			typeContent.add(label);
			tf = new JTextField(30);
			tf.addKeyListener(new AttributeKeyAdapter(tf, select, "pattern"));
			typeContent.add(tf);
			label = new JLabel("Parameter");
			typeContent.add(label);
			tf = new JTextField(10);
			tf.addKeyListener(new AttributeKeyAdapter(tf, select, "parameter"));
			typeContent.add(tf);
			JButton minus = new JButton("-");
			typeContent.add(minus);
			minus.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) {
					type.remove(select);
					showSelects(type);
				}
			});
		}
		JButton plus = new JButton("+");
		
			plus.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) {
					// Appends an empty select, which shows as a new row with blank fields.
					type.addElement("select");
					showSelects(type);
				}
			});
			typeContent.add(plus);
	}
	protected boolean save()
	{
		// The properties are stored first. If that fails, the XML is not written; if the XML write
		// fails, the properties are already saved. Either failure returns false and keeps the
		// edits in memory.
		props.setProperty("docTypes.file", docTypeFile.getPath());
		try
		{
			OutputStream out = new FileOutputStream(confFile);
			props.store(out, null);
			out.close();
			out = new FileOutputStream(docTypeFile);
			OutputFormat format = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter( out, format );
		    writer.write( doc );
		    writer.close();
			out.close();
			return true;
		} catch (IOException e)
		{
			LOG.error("", e);
			return false;
		}
	}
	private String getString(String key)
	{
		Localizer localizer= Localizer.getInstance("/localization/de.bramezo.scan");
		return localizer.getString(key, new String[0]);
	}
}
