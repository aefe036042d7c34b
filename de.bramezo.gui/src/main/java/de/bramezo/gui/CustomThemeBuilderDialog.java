/*
 * Lets the user edit the shared CustomMetalTheme instance, covering thirteen colour roles and five
 * font roles. Each role is a radio button with a preview component beside it. The previews hold
 * the working values. Choosing a role loads its preview into the colour chooser or the font
 * editors, and editing those writes back into the selected preview. Once construction has
 * finished, a colour chooser action or a font edit copies every preview of that kind into the
 * theme and calls install, which applies the theme to the owner window and saves it as "current".
 * Load and Save read and write named theme files in the themes directory.
 */
package de.bramezo.gui;

import de.bramezo.configuration.Configuration;
import de.bramezo.configuration.ConfigurationFactory;
import de.bramezo.util.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for the radio buttons, the chooser, both combos and all three
 * buttons, so actionPerformed tells events apart first by action command and then by source.
 */
public class CustomThemeBuilderDialog extends JDialog implements ChangeListener, ActionListener, ListSelectionListener
{
    /**
     * Maps localized label text to a colour radio button. The same labels key m_colorPrev, so two
     * roles whose labels localize to the same text would share one entry, and the later one would
     * replace the earlier.
     */
    private Hashtable m_colorBt = new Hashtable();
    private Hashtable m_fontBt = new Hashtable();
    private JButton m_save;
    private JButton m_close;
    private JButton m_load;
    /**
     * Maps each label to an 18x18 panel whose background holds the colour being edited for that
     * role; the theme is built from these backgrounds, not from the chooser.
     */
    private Hashtable m_colorPrev = new Hashtable();
    /**
     * Maps each label to a "Hello World" label whose font holds the edited font for that role.
     */
    private Hashtable m_fontPrev = new Hashtable();
    private ButtonGroup m_colorBtGroup;
    private ButtonGroup m_fontBtGroup;
    private ColorChooser m_colorChooser;
    private JList m_fontList;
    private JComboBox m_fontSize;
    private JComboBox m_fontStyle;
    /**
     * Stays false until createViews has returned, so the default clicks and any events during
     * building only touch previews and never write or install the theme.
     */
    private boolean m_initialized = false;
    /**
     * True while actionPerformed pushes a role's font into the list and combos, so valueChanged
     * ignores the events those setters cause.
     */
    private boolean m_showingFont = false;
    private Localizer m_bundle = Localizer.getInstance("localization/thememanager");
    private static Configuration options = ConfigurationFactory.getInstance().getConfiguration("de.bramezo.gui.themes");

    private String getString(String key)
    {
        return m_bundle.getString(key, new String[0]);
    }
    /**
     * Constructor for CustomThemeBuilderDialog.
     * @param owner
     */
    public CustomThemeBuilderDialog(Frame owner) {
        super(owner);
        setTitle(getString("TITLE"));
        // Builds the views while m_initialized is still false; setting it only afterwards keeps
        // the initial doClick calls from writing the theme.
        createViews();
        m_initialized = true;
        pack();
        show();
    }

    private void createViews()
    {
        m_colorBtGroup = new ButtonGroup();
        m_fontBtGroup = new ButtonGroup();
        JPanel colorPanel = new JPanel();
        colorPanel.setBorder(BorderFactory.createTitledBorder(getString("COLORS_TITLE")));
        colorPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        CustomMetalTheme.getInstance();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.insets.left = 5;
        gbc.anchor = GridBagConstraints.WEST;
        // All rows share one GridBagConstraints. Each call puts the button at gridx 1 and, after
        // its own gridx++, the preview at gridx 2, so gridx is reset to 1 before every following
        // row.
        JRadioButton colorDefault = addColorButton(colorPanel, getString("PRIMARY_COLOR_1"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("PRIMARY_COLOR_2"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("PRIMARY_COLOR_3"), gbc);

        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("SECONDARY_COLOR_1"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("SECONDARY_COLOR_2"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("SECONDARY_COLOR_3"), gbc);

        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("BLACK_COLOR"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("WHITE_COLOR"), gbc);

        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("CONTROL_COLOR"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("CONTROL_TEXT_COLOR"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("MENU_COLOR"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("MENU_TEXT_COLOR"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addColorButton(colorPanel, getString("DISABLED_MENU_TEXT_COLOR"), gbc);

        gbc.insets.left = 10;
        // The chooser sits in column 10 with gridheight 20, enough to span all thirteen colour
        // rows beside it.
        gbc.gridx = 10; gbc.gridy = 1;
        gbc.gridheight = 20;
        gbc.fill = GridBagConstraints.BOTH;
        m_colorChooser = new ColorChooser(false);
        m_colorChooser.addChangeListener(this);
        m_colorChooser.addActionListener(this);
        colorPanel.add(m_colorChooser, gbc);

        JPanel fontPanel = new JPanel();
        fontPanel.setBorder(BorderFactory.createTitledBorder(getString("FONTS_TITLE")));
        fontPanel.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1; gbc.gridy = 1;
        gbc.insets.left = 5;
        gbc.insets.top = 3;
        gbc.anchor = GridBagConstraints.WEST;
        JRadioButton fontDefault = addFontButton(fontPanel, getString("MENU_FONT_LABEL"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addFontButton(fontPanel, getString("SYSTEM_FONT_LABEL"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addFontButton(fontPanel, getString("CONTROL_FONT_LABEL"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addFontButton(fontPanel, getString("WINDOW_FONT_LABEL"), gbc);
        gbc.gridx = 1; gbc.gridy++;
        addFontButton(fontPanel, getString("USER_TEXT_LABEL"), gbc);

        gbc.gridx = 10; gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The list spans rows 1 to 6, next to the five font rows.
        gbc.gridheight = 6;
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        m_fontList = new JList(fonts);
        m_fontList.addListSelectionListener(this);
        JScrollPane spane = new JScrollPane(m_fontList);
        fontPanel.add(spane, gbc);
        gbc.gridheight = 1;
        // Moves from row 1 to row 7, just below the list, for the size combo; the style combo
        // follows on row 8.
        gbc.gridy+=6;
        Object[] sizes = new Object[30];
        // Fills 30 slots with the strings "6" to "35": i = 6 goes to index 0 and i = 35 to index
        // 29.
        for(int i = 6; i < 36; i++)
            sizes[i - 6] = "" + i;        
        m_fontSize = new JComboBox(sizes);
        m_fontSize.addActionListener(this);
        fontPanel.add(m_fontSize, gbc);
        gbc.gridy++;
        Object[] styles = new Object[3];
        // These literals are also the values that actionPerformed and valueChanged compare
        // against, so renaming one here breaks the style mapping.
        styles[0] = "PLAIN";
        styles[1] = "BOLD";
        styles[2] = "ITALIC";
        m_fontStyle = new JComboBox(styles);
        m_fontStyle.addActionListener(this);
        fontPanel.add(m_fontStyle, gbc);
        JPanel buttons = new JPanel();
        buttons.setLayout(new GridLayout(1, 0, 5, 5));
        m_load = new JButton(getString("LOAD"));
        buttons.add(m_load);
        m_load.addActionListener(this);
        m_save = new JButton(getString("SAVE"));
        buttons.add(m_save);
        m_save.addActionListener(this);
        m_close = new JButton(getString("CLOSE"));
        buttons.add(m_close);
        m_close.addActionListener(this);

        getContentPane().setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1; gbc.gridy = 1;
        gbc.insets.top = 10;
        gbc.insets.left = 10;
        gbc.insets.right = 10;
        gbc.insets.bottom = 10;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The colour panel spans both rows of column 1; in column 2 the font panel sits above the
        // buttons.
        gbc.gridheight = 2;
        getContentPane().add(colorPanel, gbc);
        gbc.gridheight = 1;
        gbc.gridx++;
        getContentPane().add(fontPanel, gbc);
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        getContentPane().add(buttons, gbc);
        // Previews are filled from the theme before the default roles are clicked, because those
        // clicks copy the preview values into the colour chooser and the font editors.
        setValues();
        colorDefault.doClick();
        fontDefault.doClick();
    }

    private JRadioButton  addColorButton(JPanel content, String label, GridBagConstraints gbc)
    {
        JRadioButton bt = new JRadioButton(label);
        m_colorBtGroup.add(bt);
        // All colour buttons share the COLOR command, so actionPerformed finds the role by
        // scanning for the selected button rather than by event source.
        bt.setActionCommand("COLOR");
        bt.addActionListener(this);
        m_colorBt.put(label, bt);
        JPanel p = new JPanel();
        m_colorPrev.put(label, p);
        p.setPreferredSize(new Dimension(18, 18));
        p.setBorder(BorderFactory.createLineBorder(Color.black));
        content.add(bt, gbc);
        gbc.gridx ++;
        content.add(p, gbc);
        return bt;
    }

    private JRadioButton addFontButton(JPanel content, String label, GridBagConstraints gbc)
    {
        JRadioButton bt = new JRadioButton(label);
        bt.setActionCommand("FONT");
        m_fontBtGroup.add(bt);
        bt.addActionListener(this);
        m_fontBt.put(label, bt);
        JLabel p = new JLabel("Hello World");
        m_fontPrev.put(label, p);
        content.add(bt, gbc);
        gbc.gridx ++;
        content.add(p, gbc);
        return bt;
    }

    private void setValues()
    {
        // Copies theme values into the previews only. The chooser and font editors keep what they
        // showed until a role is chosen again.
        CustomMetalTheme theme = CustomMetalTheme.getInstance();
        setPreviewColor(getString("PRIMARY_COLOR_1"), theme.getPrimary1());
        setPreviewColor(getString("PRIMARY_COLOR_2"), theme.getPrimary2());
        setPreviewColor(getString("PRIMARY_COLOR_3"), theme.getPrimary3());
        setPreviewColor(getString("SECONDARY_COLOR_1"), theme.getSecondary1());
        setPreviewColor(getString("SECONDARY_COLOR_2"), theme.getSecondary2());
        setPreviewColor(getString("SECONDARY_COLOR_3"), theme.getSecondary3());
        setPreviewColor(getString("BLACK_COLOR"), theme.getBlack());
        setPreviewColor(getString("WHITE_COLOR"), theme.getWhite());
        setPreviewColor(getString("CONTROL_COLOR"), theme.getControl());
        setPreviewColor(getString("CONTROL_TEXT_COLOR"), theme.getControlTextColor());
        setPreviewColor(getString("MENU_COLOR"), theme.getMenuBackground());
        setPreviewColor(getString("MENU_TEXT_COLOR"), theme.getMenuForeground());
        setPreviewColor(getString("DISABLED_MENU_TEXT_COLOR"), theme.getMenuDisabledForeground());
        setPreviewFont(getString("MENU_FONT_LABEL"), theme.getMenuTextFont());
        setPreviewFont(getString("SYSTEM_FONT_LABEL"), theme.getSystemTextFont());
        setPreviewFont(getString("CONTROL_FONT_LABEL"), theme.getControlTextFont());
        setPreviewFont(getString("WINDOW_FONT_LABEL"), theme.getWindowTitleFont());
        setPreviewFont(getString("USER_TEXT_LABEL"), theme.getUserTextFont());
    }

    private void setPreviewColor(String label, Color col)
    {
        // Casts without a null check, so the label must be one registered by addColorButton.
        JPanel p = (JPanel)m_colorPrev.get(label);
        p.setBackground(col);
    }

    private void setPreviewFont(String label, Font font)
    {
        JLabel p = (JLabel)m_fontPrev.get(label);
        p.setFont(font);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // The scan expects one colour button to be selected; the default click at the end of
        // createViews provides that.
        JPanel preview = null;
        Enumeration enumeration = m_colorBt.keys();
        while(enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            JRadioButton bt = (JRadioButton)m_colorBt.get(key);
            if(bt.isSelected())
            {
                preview = (JPanel)m_colorPrev.get(key);
                break;
            }
        }
        // Only the preview changes here; the theme takes the colour when the chooser fires an
        // action event.
        Color col = m_colorChooser.getColor();
        preview.setBackground(col);
    }

    private Color getPreviewColor(String label)
    {
        JPanel p = (JPanel)m_colorPrev.get(label);
        return p.getBackground();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Branches are tried in order: the two radio commands first, then the event source.
        if("COLOR".equals(e.getActionCommand()))
        {
            JPanel preview = null;
            Enumeration enumeration = m_colorBt.keys();
            while(enumeration.hasMoreElements())
            {
                String key = (String)enumeration.nextElement();
                JRadioButton bt = (JRadioButton)m_colorBt.get(key);
                if(bt.isSelected())
                {
                    preview = (JPanel)m_colorPrev.get(key);
                    break;
                }
            }
            // Shows the selected role's stored colour in the chooser.
            m_colorChooser.setColor(preview.getBackground());
        }else
        if("FONT".equals(e.getActionCommand()))
        {
            JLabel preview = null;
            Enumeration enumeration = m_fontBt.keys();
            while(enumeration.hasMoreElements())
            {
                String key = (String)enumeration.nextElement();
                JRadioButton bt = (JRadioButton)m_fontBt.get(key);
                if(bt.isSelected())
                {
                    preview = (JLabel)m_fontPrev.get(key);
                    break;
                }
            }
            Font font = preview.getFont();
            // The setters below fire valueChanged, which ignores them while the editors only show
            // the font, so viewing a font neither rebuilds it nor writes the theme.
            m_showingFont = true;
            m_fontList.setSelectedValue(font.getName(), true);
            // A size outside 6 to 35 is not in the list, and a non-editable JComboBox then keeps
            // its previous item.
            m_fontSize.setSelectedItem("" + font.getSize());
            int style = font.getStyle();
            // Style is matched exactly, so a combined BOLD|ITALIC value (3) matches neither branch
            // and is shown as PLAIN.
            String sstyle = "PLAIN";
            if(style == Font.BOLD)
                sstyle = "BOLD";
            else if(style == Font.ITALIC)
                sstyle = "ITALIC";
            m_fontStyle.setSelectedItem(sstyle);
            // Cleared after all three setters, so later user edits reach valueChanged again.
            m_showingFont = false;
        }else
        if(e.getSource() == m_fontSize || e.getSource() == m_fontStyle)
        {
            // Size and style changes reuse valueChanged, which ignores its event argument and
            // returns at once while m_showingFont is set.
            valueChanged(null);
        }else
        if(e.getSource() == m_colorChooser)
        {
            // All thirteen previews are copied, not only the selected one, so the theme matches
            // every preview.
            if(m_initialized)
            {
                CustomMetalTheme theme = CustomMetalTheme.getInstance();
                theme.setPrimaryColor1(getPreviewColor(getString("PRIMARY_COLOR_1")));
                theme.setPrimaryColor2(getPreviewColor(getString("PRIMARY_COLOR_2")));
                theme.setPrimaryColor3(getPreviewColor(getString("PRIMARY_COLOR_3")));
                theme.setSecondaryColor1(getPreviewColor(getString("SECONDARY_COLOR_1")));
                theme.setSecondaryColor2(getPreviewColor(getString("SECONDARY_COLOR_2")));
                theme.setSecondaryColor3(getPreviewColor(getString("SECONDARY_COLOR_3")));
                theme.setBlackColor(getPreviewColor(getString("BLACK_COLOR")));
                theme.setWhiteColor(getPreviewColor(getString("WHITE_COLOR")));
                theme.setControlColor(getPreviewColor(getString("CONTROL_COLOR")));
                theme.setControlTextColor(getPreviewColor(getString("CONTROL_TEXT_COLOR")));
                theme.setMenuColor(getPreviewColor(getString("MENU_COLOR")));
                theme.setMenuTextColor(getPreviewColor(getString("MENU_TEXT_COLOR")));
                theme.setDisabledMenuTextColor(getPreviewColor(getString("DISABLED_MENU_TEXT_COLOR")));
                install();
            }
        }else      
        if(e.getSource() == m_close)
        {
            dispose();
        }else
        if(e.getSource() == m_load)
        {
            File dir = CustomMetalTheme.getThemesDirectory();
            String[] names = new String[0];
            if(dir != null && dir.exists())
            {
                // File.list returns null when dir is not a directory or cannot be read, hence the
                // null check below.
                names = dir.list();
            }
            if(names == null)
            {
                names = new String[0];
            }
            // Offers the file names as choices; with no files the initial selection is null.
            String ret = (String)JOptionPane.showInputDialog(this, getString("SELECT_THEME_MESSAGE"), getString("SELECT_THEME_TITLE"), JOptionPane.PLAIN_MESSAGE, null, names, names.length > 0 ? names[0] : null);
            if(ret != null)
            {
                // Loads into the singleton, applies and stores it through install, then refreshes
                // the previews and repacks because the font sizes may differ.
                CustomMetalTheme.getInstance().load(new File(dir, ret));
                install();
                setValues();
                pack();
            }
        } else
            if(e.getSource() == m_save)
            {
                File dir = CustomMetalTheme.getThemesDirectory();
                String name = JOptionPane.showInputDialog(this, getString("SAVE_THEME_MESSAGE"));
                if(name != null)
                {
                    // With a null themes directory, new File(null, name) resolves the name against
                    // the working directory.
                    File file = new File(dir, name);
                    if(file.exists())
                    {
                        // Any answer other than YES, including closing the dialog, returns without
                        // saving.
                        int ret = JOptionPane.showConfirmDialog(this, getString("OVERWRITE_MESSAGE"), getString("OVERWRITE_TITLE"), JOptionPane.YES_NO_OPTION);
                        if(ret != JOptionPane.YES_OPTION)
                            return;
                    }
                    // Saves the singleton as it stands; colour edits reach it only after the
                    // chooser's action event, not from stateChanged alone.
                    CustomMetalTheme.getInstance().save(file);
                }
            }

    }

    /* (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        if(m_showingFont)
            return;
        // Finds the label of the selected font role; the default font click in createViews ensures
        // one is selected.
        JLabel preview = null;
        Enumeration enumeration = m_fontBt.keys();
        while(enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            JRadioButton bt = (JRadioButton)m_fontBt.get(key);
            if(bt.isSelected())
            {
                preview = (JLabel)m_fontPrev.get(key);
                break;
            }
        }
        // Falls back to PLAIN if the combo holds none of the three strings.
        int style = Font.PLAIN;
        String st = (String)m_fontStyle.getSelectedItem();
        if("PLAIN".equals(st))
            style = Font.PLAIN;
        else if("BOLD".equals(st))
            style = Font.BOLD;
        else if("ITALIC".equals(st))
            style = Font.ITALIC;

        // Builds the font from all three editors at once, so changing one keeps the other two as
        // shown; the size is parsed back from the combo's "6" to "35" strings.
        Font f = new Font((String)m_fontList.getSelectedValue(), style, Integer.parseInt((String)m_fontSize.getSelectedItem()));
        preview.setFont(f);
        // Repacks because a larger font widens the preview label.
        pack();
        if(m_initialized)
        {
            // All five preview fonts are copied into the theme, then installed and saved.
            CustomMetalTheme theme = CustomMetalTheme.getInstance();
            theme.setMenuTextFont(getPreviewFont(getString("MENU_FONT_LABEL")));
            theme.setSystemTextFont(getPreviewFont(getString("SYSTEM_FONT_LABEL")));
            theme.setControlTextFont(getPreviewFont(getString("CONTROL_FONT_LABEL")));
            theme.setWindowTitleFont(getPreviewFont(getString("WINDOW_FONT_LABEL")));
            theme.setUserTextFont(getPreviewFont(getString("USER_TEXT_LABEL")));
            install();
        }
    }

    /**
     * Installs the current theme, refreshes the owner window and stores the theme as "current".
     */
    private void install()
    {
        // The theme is installed before updateComponentTreeUI so the refreshed owner components
        // pick up the new values.
        CustomMetalTheme.getInstance().installTheme();
        SwingUtilities.updateComponentTreeUI(getOwner());
        File dir = CustomMetalTheme.getThemesDirectory();
        // Without a themes directory the theme is applied but not stored.
        if(dir == null)
            return;
        if(!dir.exists())
        {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        // Every install writes to the fixed name "current", replacing the previous copy.
        File f = new File(dir, "current");
        CustomMetalTheme.getInstance().save(f);
    }
    
    
    private Font getPreviewFont(String label)
    {
        // The label must be one registered by addFontButton; the returned font is the role's
        // edited value.
        JLabel p = (JLabel)m_fontPrev.get(label);
        return p.getFont();
    }
}
