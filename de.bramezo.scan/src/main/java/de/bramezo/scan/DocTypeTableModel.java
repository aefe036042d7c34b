/*
 * Read-only two-column table model that shows each /DocTypes/Type element of a dom4j document as
 * one row with its name and fileTargetName attributes. The row count and each cell are looked up
 * by XPath on every call, with nothing cached.
 */
package de.bramezo.scan;

import javax.swing.table.DefaultTableModel;

import org.dom4j.Document;
import org.dom4j.Element;

class DocTypeTableModel extends DefaultTableModel
{
	private Document doc;
	
	public DocTypeTableModel(Document doc)
	{
		this.doc=doc;
	}
	
	@Override
	public String getColumnName(int column)
	{
		if(column==0)
		{
			return "Name";
		}
		if(column==1)
		{
			return "Filename";
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	
	@Override
	public int getRowCount()
	{
		// A null document gives an empty table.
		if(doc==null)
		{
			return 0;
		}
		return doc.selectNodes("/DocTypes/Type").size();
	}
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}
	
	@Override
	public Object getValueAt(int row, int column)
	{
		// XPath positions start at 1, so table row 0 maps to Type[1].
		Element el = (Element) doc.selectSingleNode("/DocTypes/Type["+(row+1)+"]");
		if(el!=null)
		{
			if(column==0)
			{
				return el.attributeValue("name");
			}
			if(column==1)
			{
				return el.attributeValue("fileTargetName");
			}
		}
		return null;
	}
}
