/*
 * A white header, with bold text on the left and an image on the right, sits above one content
 * component in the center; setComponent replaces that component.
 */
package de.bramezo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A header with a text and an optional image above one content component.
 */
public class TitledPanel extends JPanel
{
	private JLabel m_text;
	private JLabel m_image;
	private Component m_component;

	public TitledPanel()
	{
		this("");
	}

	public TitledPanel(String text)
	{
		setLayout(new BorderLayout());
		JPanel header = new JPanel(new BorderLayout(10, 0));
		header.setBackground(Color.white);
		// A one-pixel gray line below the header and 10 pixels of padding inside it.
		header.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		m_text = new JLabel();
		m_text.setFont(m_text.getFont().deriveFont(Font.BOLD));
		header.add(m_text, BorderLayout.CENTER);
		m_image = new JLabel();
		header.add(m_image, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		setText(text);
	}

	public void setText(String text)
	{
		m_text.setText(text);
	}

	public void setImage(Image image)
	{
		// Null clears the image; any other image is wrapped in an ImageIcon.
		m_image.setIcon(image == null ? null : new ImageIcon(image));
	}

	public void setComponent(Component comp)
	{
		// The old component is removed first so only one sits in the center; null leaves the body
		// empty.
		if(m_component != null)
			remove(m_component);
		m_component = comp;
		if(comp != null)
			add(comp, BorderLayout.CENTER);
		revalidate();
	}
}
