/*
 * Shows a modal dialog for picking a file or a directory, in open or save mode, with a look-in
 * combo of filesystem roots, a sorted file list, a name field and a file-type filter combo.
 * Construction loads the resource bundle, builds the views, sets the active filter, lists a
 * starting directory and only then attaches the listeners. Every navigation, whether the up or
 * home buttons, the look-in combo, a double-click or a filter change, goes through fillList, which
 * refreshes the combo, the list and the name field together. Confirming goes through acceptFile,
 * which stores the result and disposes the dialog; callers read it with getSelectedFile after show
 * returns.
 */
package de.bramezo.gui;

import de.bramezo.log.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * EFileDialog ist der Dateidialog. Er erzeugt einen Dialog,
 * der es dem Anwender ermöglicht eine Datei oder ein Verzeichnis
 * auszuwählen. <br/>
 * Beispiel: <br/>
 * EFileDialog dialog = new EFileDialog(new Frame(), "Test", EFileDialog.FILEMODE, EFileDialog.OPEN, null); <br/>
 * dialog.show(); <br/>
 * File selectedFile = dialog.getSelectedFile(); <br/>
 * System.out.println("Selected file is: " + selectedFile);
 * @see #setDirectory(File)
 * @see #getSelectedFile()
 */
public class EFileDialog extends JDialog implements ListSelectionListener
{
    private ResourceBundle    m_bundle;
    private JList             m_list;
    private DefaultListModel  m_listModel;
    /**
     * Holds FILEMODE or DIRECTORYMODE and decides which filter is used, which labels load and how
     * acceptFile reads the name field.
     */
    private String            m_mode;
    public static final String FILEMODE = "filemode";
    public static final String DIRECTORYMODE = "directorymode";
    private FileFilter        m_fileFilter;
    /**
     * Default entry of the file-type combo in file mode; it accepts every file and shows its
     * localized description as its combo text.
     */
    public FileFilter         DEFAULT_FILE_FILTER = new AllFilesFileFilter();
    /**
     * Holds OPEN or SAVE; OPEN requires the chosen file to exist, SAVE asks before overwriting an
     * existing file.
     */
    private String           m_operation;
    public static final String OPEN = "open";
    public static final String SAVE = "save";
    private JLabel            m_lookInLabel;
    private JLabel            m_filenameLabel;
    private JLabel            m_filetypeLabel;
    private JComboBox         m_lookIn;
    private JButton           m_up;
    private JButton           m_home;
    private JButton           m_ok;
    private JButton           m_cancel;
    private JTextField        m_filename;
    private JComboBox         m_filetype;
    /**
     * Directory currently listed; the name field's text is resolved against it when a file is
     * accepted.
     */
    private File              m_currentDir;
    /**
     * Stays null until acceptFile accepts a choice, so it is still null after cancel or closing
     * the window.
     */
    private File              m_selectedFile;

    private ActionListener    m_actionListener = new FDActionListener();
    private ItemListener      m_itemListener   = new FDItemListener();
    private MouseListener     m_mouseListener  = new FDMouseListener(); 
    /**
     * True while fillList changes the look-in combo itself, so the item listener does not start
     * another fillList.
     */
    private boolean           m_internalChange = false;
    
    /**
     * Icons are read once from the current look and feel when the class loads.
     */
    private static Icon m_directoryIcon = UIManager.getIcon("FileView.directoryIcon");
    private static Icon m_fileIcon      = UIManager.getIcon("FileView.fileIcon");
    private static Icon m_computerIcon  = UIManager.getIcon("FileView.computerIcon");
    private static Icon m_hardDriveIcon = UIManager.getIcon("FileView.hardDriveIcon");
    private static Icon m_floppyDriveIcon = UIManager.getIcon("FileView.floppyDriveIcon");
    private static Icon m_homeFolderIcon = UIManager.getIcon("FileChooser.homeFolderIcon");
    private static Icon m_upFolderIcon = UIManager.getIcon("FileChooser.upFolderIcon");
    
    /**
     * Erzeugt den FileDialog. Als Parameter muß lediglich der Frame angegeben werden
     * aus dem heraus der Dialog verwendet wird. Alle weiteren Wert werden auf Default-Werte
     * initialisiert. (Running in Filemode, Operating: open, default Locale.)
     * @param parent
     */
    public EFileDialog( Frame parent)
    {
        // A null title is not allowed here, so an empty one is passed; the dialog opens files in
        // the default locale.
        this( parent, "", FILEMODE, OPEN, Locale.getDefault());
    }
    
    
    public EFileDialog( Dialog parent, String title, String mode, String operation, Locale locale)
    {
        // The dialog is modal, so show blocks until dispose is called.
        super( parent, title, true);
        init( title, mode, operation, locale);        
    }
    
    public EFileDialog( Frame parent, String title, String mode, String operation, Locale locale)
    {
        super( parent, title, true);
        init( title, mode, operation, locale);
    }
    
    /**
     * Order matters: the bundle must exist before createViews reads labels from it, m_filetype
     * must exist before addFileFilter, and m_fileFilter must be set before fillList applies it.
     */
    private void init( String title, String mode, String operation, Locale locale)
    {
        m_mode = mode;
        m_operation = operation;
        if( locale == null)
            locale = Locale.getDefault();
        // Bundle keys are partly built from mode and operation, for example
        // "filemode.open.ok.button" for the OK label.
        m_bundle = ResourceBundle.getBundle( "bramezo/gui/EFileDialog", locale);
        createViews();
        if( mode.equals( FILEMODE))
        {
            m_fileFilter = DEFAULT_FILE_FILTER;
            addFileFilter( m_fileFilter);
        }
        else
        {
            // The directory filter is only used for listing; it is not put into the file-type
            // combo.
            m_fileFilter = new DirectoryFileFilter();
        }
        fillDriveList();
        // On systems whose separator is "/", listing starts at the filesystem root; otherwise it
        // starts at C:\, which is also selected in the look-in combo.
        if( File.separator.equals( "/"))
        {
            fillList( new File( "/"));
        }
        else
        {
            File file = new File("C:\\");
            m_lookIn.setSelectedItem(file);
            fillList( file);
        }
        // Listeners come last, so the setup above does not run the dialog's own handlers.
        addListeners();        
    }
    
    /**
     * Works out the chosen file from the list selection and the name field, checks it against the
     * operation and, if accepted, stores it and closes the dialog.
     */
    private void acceptFile()
    {
        File file = (File) m_list.getSelectedValue();
        String filename = m_filename.getText();
        // In file mode only the typed name counts: "a.txt" in /home/u gives /home/u/a.txt, and an
        // empty field gives the current directory, which the directory check below then rejects.
        if( m_mode.equals(FILEMODE))
        {
            if( filename.length() != 0)
                file = new File( m_currentDir, filename);
            else
                file = m_currentDir;
        }
        else
        {
            // In directory mode the selected entry wins while the field still shows its name; if
            // the text was edited, for example to "new", the result is the current directory plus
            // "new".
            if( file == null)
                file = m_currentDir;
            else if( !file.getName().equals( filename))
                file = new File(m_currentDir, filename);
        }
        // Opening needs an existing file; otherwise the dialog simply stays open.
        if( m_operation.equals( OPEN) &&
            !file.exists())
            return;
        // Saving over an existing regular file needs confirmation. Any answer but YES keeps the
        // dialog open: NO, or closing the question.
        if( m_operation.equals( SAVE) &&
            m_mode.equals( FILEMODE) &&            
            file.exists() &&
            file.isFile())
        {    
            int ret = JOptionPane.showOptionDialog( this, 
                      m_bundle.getString( "overwrite.question.part1") + file.getName() + m_bundle.getString( "overwrite.question.part2"),
                      m_bundle.getString( "WARNING"),
                      JOptionPane.YES_NO_OPTION,
                      JOptionPane.WARNING_MESSAGE, 
                      null,
                      new Object[] { m_bundle.getString( "YES"), m_bundle.getString( "NO")},
                      m_bundle.getString( "YES")
                      );
            if( ret != JOptionPane.YES_OPTION)
                return;
        }
        // In file mode a directory is never accepted; the dialog stays open.
        if( m_mode.equals(FILEMODE))
        {
            if( !file.isDirectory())
            {
                m_selectedFile = file;
                dispose();
            }
        }
        else
        {
            m_selectedFile = file;
            dispose();
        }
    }
    
    /**
     * Setzt das Verzeichnis das im FileDialog angezeigt wird.
     */
    public void setDirectory( File file)
    {
        // A directory that does not exist is ignored, and the current listing stays as it is.
        if( file.exists())
            fillList( file);
    }

    /**
     * Setzt die Datei. Der FileDialog wird automatisch in das Verzeichnis gesetzt, 
     * aber die Datei wird in der Liste ausgewählt, bzw. in den Namen des JTextComponents ->
     * im Saveopering wird ein nicht existierender Dateiname übergeben und angezeigt.
     */
    public void setFile( File file)
    {
        // An existing file shows its parent directory; selecting the file scrolls it into view,
        // and the selection listener copies its name into the field.
        if( file.exists())
        {
            fillList( file.getParentFile());
            m_list.setSelectedValue( file, true);
        }
        else
        {
            // A file that does not exist only fills the name field, and only in save mode; the
            // listed directory does not change.
            if( m_operation.equals(SAVE))
                m_filename.setText( file.getName());
        }
    }

    /**
     * Liefert den ausgewählten Filefilter zurück.
     * @return
     */
    public FileFilter getSelectedFileFilter()
    {
        // This is the entry currently selected in the file-type combo, which is not necessarily
        // the filter being applied in directory mode.
        return (FileFilter) m_filetype.getSelectedItem();
    }

    /**
     * Erzeugt ein neues File Objekt und liefert es zurück.
     * @return das File Objekt
     */
    public File getSelectedFile()
    {
        // Returns null when nothing was accepted; otherwise it returns the accepted file as an
        // absolute path.
        if( m_selectedFile == null)
            return null;
        return m_selectedFile.getAbsoluteFile();
    }

    /**
     * Packs the dialog, adds 15 by 5 pixels to the packed size and fixes it, then shows it; being
     * modal, the call returns only after the dialog is disposed.
     */
    public void show()
    {
        pack();
        setLocationRelativeTo( this);
        Dimension dim = getSize();
        setSize(dim.width+15, dim.height+5);
        setResizable(false);
        super.show();
    }

    /**
     * One action listener serves the buttons and the file-type combo, and it tells them apart by
     * event source.
     */
    private void addListeners()
    {
        m_cancel.addActionListener( m_actionListener);
        m_ok.addActionListener( m_actionListener);
        m_up.addActionListener( m_actionListener);
        m_home.addActionListener( m_actionListener);
        m_list.addMouseListener( m_mouseListener);
        m_lookIn.addItemListener( m_itemListener);
        m_filetype.addActionListener( m_actionListener);
        // The dialog itself listens to list selection so the name field follows the selected
        // entry.
        m_list.addListSelectionListener( this);
    }

    /**
     * Makes parent the current directory: updates the look-in combo, lists the entries that pass
     * the active filter, with directories first, and refreshes the name field.
     */
    private void fillList( File parent)
    {
        m_internalChange = true;
        File oldCurrent = m_currentDir;
        try
        {
            // A null parent, for example the parent of a root, leaves everything unchanged; the
            // flag is reset here because returning skips the reset at the end.
            if( parent == null)
            {
                m_internalChange = false;
                return;
            }
            // Roots stay in the look-in combo all the time; any other directory is removed when it
            // is left and added when it is entered.
            File files[] = File.listRoots();
            List list = Arrays.asList( files);
            if( !list.contains( m_currentDir))
                m_lookIn.removeItem( m_currentDir);
            m_currentDir = parent;
            if( !list.contains( m_currentDir))
                m_lookIn.addItem(m_currentDir);
            // This selection fires an item event, which the item listener ignores because
            // m_internalChange is set.
            m_lookIn.setSelectedItem( m_currentDir);
            files = parent.listFiles();        
            // A new comparator per listing, so its name cache only covers this directory's
            // entries.
            Arrays.sort( files, new FileComparator());
            m_listModel.removeAllElements();
            for( int i = 0; i < files.length; i++)
            {
                if( m_fileFilter.accept( files[ i]))
                    m_listModel.addElement( files[ i]);
            }
            // The list was just cleared, so the name field gets the directory's name in directory
            // mode and is emptied in file mode.
            setFilename();
        }
        catch( Exception ex)
        {
            // File.listFiles returns null for a directory that cannot be listed, which makes the
            // sort throw. Any such failure goes back to the previous directory, if it can still
            // be read, and logs the exception.
            if( oldCurrent != null && oldCurrent.canRead())
                fillList( oldCurrent);
            // After a failure the exception is logged once the fallback listing has been tried.
            Log.getRootLogger().log(Log.ERROR, ex);
        }
        m_internalChange = false;
    }

    /**
     * Puts every filesystem root into the look-in combo once, at startup.
     */
    private void fillDriveList()
    {
        File files[] = File.listRoots();
        for( int i = 0; i < files.length; i++)
        {
            m_lookIn.addItem( files[ i]);
        }
    }

    /**
     * Builds a look-in row with the up and home buttons on top, the file list in the centre, and a
     * two-row grid for name, type, OK and Cancel at the bottom.
     */
    private void createViews()
    {
        GridBagLayout gbl;
        GridBagConstraints gbc;

        JPanel content = new JPanel();
        content.setBorder( BorderFactory.createEmptyBorder(10,10,10,10));
        content.setLayout( new BorderLayout());
        getContentPane().setLayout( new BorderLayout());

        JPanel north = new JPanel();
        north.setLayout( new FlowLayout( FlowLayout.LEFT));
        m_lookInLabel = new JLabel( m_bundle.getString( "lookIn.label"));
        north.add( m_lookInLabel);
        m_lookIn = new JComboBox();
        m_lookIn.setRenderer( new FileCellRenderer());
        m_lookIn.setPreferredSize(new Dimension(300, 25));
        north.add( m_lookIn);
        
        m_up = new JButton( m_upFolderIcon);
        north.add( m_up);
        m_home = new JButton( m_homeFolderIcon);
        north.add( m_home);
        content.add( "North", north);

        m_listModel = new DefaultListModel();
        m_list = new JList( m_listModel);
        m_list.setCellRenderer( new FileCellRenderer());
        content.add( "Center", new JScrollPane( m_list));
        JPanel south = new JPanel();
        south.setBorder( BorderFactory.createEmptyBorder(10,15,10,15));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        south.setLayout( gbl);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.right = 4;
        gbc.insets.bottom = 4;
        gbc.insets.top = 4;
        gbc.insets.left = 4;
        // The name label's key depends on the mode, for example "directorymode.filename.label".
        m_filenameLabel = new JLabel( m_bundle.getString( m_mode + ".filename.label"));
        south.add( m_filenameLabel, gbc);
        m_filename = new JTextField( 20);
        gbc.gridx++;
        south.add( m_filename, gbc);
        m_ok = new JButton( m_bundle.getString( m_mode + "." + m_operation + ".ok.button"));
        gbc.gridx++;
        south.add( m_ok, gbc);
        gbc.gridy++;
        gbc.gridx = 1;
        // The combo is always created, so addFileFilter and the listeners work in both modes, but
        // it is placed in the dialog only in file mode.
        m_filetype = new JComboBox();
        if( m_mode.equals( FILEMODE))
        {    
            m_filetypeLabel = new JLabel( m_bundle.getString( m_mode + ".filetype.label"));
            south.add( m_filetypeLabel, gbc);
            gbc.gridx++;
            south.add( m_filetype, gbc);
        }
        else
            gbc.gridx++;
        m_cancel = new JButton( m_bundle.getString( "cancel.button"));
        gbc.gridx++;
        south.add( m_cancel, gbc);
        content.add( "South", south);
        getContentPane().add( "Center", content);
    }

    /**
     * Adds a filter without selecting it; a filter's toString supplies its text in the combo.
     */
    public void addFileFilter( FileFilter filter)
    {
        m_filetype.addItem( filter);
    }
    
    /**
     * Fügt den Filter hinzu, falls noch kein Filter derselben Klasse
     * vorhanden ist, und wählt ihn aus.
     */
    public void setFileFilter( FileFilter filter)
    {
        // Filters are compared by class, so a second instance of a class already present is not
        // added.
        boolean contains = false;
        for( int i = 0; i < m_filetype.getItemCount(); i++)
            if( m_filetype.getItemAt( i).getClass() == filter.getClass())
                contains = true;
        if( !contains)
            addFileFilter( filter);
        // When this changes the selection, the combo's action event makes the action listener
        // apply the filter and list the directory again.
        m_filetype.setSelectedItem( filter);
    }

    public void valueChanged( ListSelectionEvent e)
    {
        setFilename();
    }
    
    /**
     * In directory mode with nothing selected it shows the current directory's name; otherwise it
     * shows the selected entry's name, except that in file mode a directory clears the field.
     */
    private void setFilename()
    {
        File file = (File)m_list.getSelectedValue();
        if( m_mode.equals( DIRECTORYMODE) && file == null)
        {
            m_filename.setText( m_currentDir.getName());
            return;
        }
        if( file != null &&
            ( !m_mode.equals( FILEMODE) || !file.isDirectory()))
            m_filename.setText( file.getName());
        else
            m_filename.setText( "");
    }
    
    /**
     * Opens the four combinations of mode and operation one after another and prints each result,
     * including null after cancel.
     */
    public static void main(String arg[])
    {
        EFileDialog ed = new EFileDialog( new Frame(), "HALLO", FILEMODE, OPEN, null);
        ed.show();
        System.out.println( "Selected File is: " + ed.getSelectedFile());
        
        ed = new EFileDialog( new Frame(), "HALLO2", FILEMODE, SAVE, null);
        ed.show();
        System.out.println( "Selected File is: " + ed.getSelectedFile());
        
        ed = new EFileDialog( new Frame(), "HALLO", DIRECTORYMODE, OPEN, null);
        ed.show();
        System.out.println( "Selected File is: " + ed.getSelectedFile());
        
        ed = new EFileDialog( new Frame(), "HALLO2", DIRECTORYMODE, SAVE, null);
        ed.show();
        System.out.println( "Selected File is: " + ed.getSelectedFile());
        System.exit(0);
    }
    
    
    /**
     * Used as the listing filter in directory mode, so only subdirectories appear in the list.
     */
    class DirectoryFileFilter extends FileFilter
    {
        public boolean accept( File file)
        {
            return file.isDirectory();
        }
        
        public String getDescription()
        {
            return m_bundle.getString( "DirectoriesOnlyFileFilter");
        }
    }    
    
    /**
     * Sorts directories before files, then by full path: the directory /a/z becomes "A/a/z" and
     * the file /a/b.txt becomes "Z/a/b.txt", so the directory comes first.
     */
    class FileComparator implements Comparator
    {
        /**
         * Caches each file's sort key, so isDirectory is checked once per file rather than on
         * every comparison.
         */
        private Hashtable ht = new Hashtable( 100);
        
        public int compare( Object o1, Object o2)
        {
            File f1 = (File)o1;
            File f2 = (File)o2;
            String s1 = (String)ht.get( f1);
            String s2 = (String)ht.get( f2);
            if( s1 == null)
            {
                s1 = o1.toString();
                if( f1.isDirectory())
                    s1 = "A" + s1;
                else
                    s1 = "Z" + s1;
                ht.put( f1, s1);
            }
            if( s2 == null)
            {
                s2 = o2.toString();
                if( f2.isDirectory())
                    s2 = "A" + s2;
                else
                    s2 = "Z" + s2;
                ht.put( f2, s2);
            }
            return s1.compareTo( s2);
        }
    }
    
    class AllFilesFileFilter extends FileFilter
    {
        public boolean accept( File file)
        {
            return true;
        }
        
        public String getDescription()
        {
            return m_bundle.getString( "AllFilesFileFilter");
        }
        
        public String toString()
        {
            return getDescription();
        }
    }
    
    /**
     * Draws one entry as its name with a directory or file icon; it is used by the file list and
     * by the look-in combo.
     */
    class FileCellRenderer extends JLabel implements ListCellRenderer
    {
        private ImageIcon m_icon;
        
        public FileCellRenderer()
        {
            setOpaque( true);
        }
        
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            File file = (File)value;
            String name = file.getName();
            // A root has an empty name, so its path is shown instead, for example "C:\".
            if( name.length() == 0)
                name = file.toString();
            setText( name);
            // A three-character name with a colon second, such as "C:\", counts as a drive and
            // gets the directory icon without a filesystem check.
            boolean isDir = name.length() == 3 && name.charAt( 1) == ':';
            if( !isDir)
                isDir = file.isDirectory();
            if( isDir)
                setIcon( m_directoryIcon);
            else
                setIcon( m_fileIcon);
            
            if( isSelected)
            {
                // Colours are taken from the dialog's file list even when this renderer draws the
                // look-in combo.
                setBackground( m_list.getSelectionBackground());
            }
            else
            {
                setBackground( Color.white);
            }
            setEnabled( m_list.isEnabled());
            return this;
        }
    }
    
    class FDActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
            Object o = e.getSource();
            if( o == m_cancel)
            {
                dispose();
                return;
            }
            if( o == m_up)
            {
                // At a root getParentFile is null, so fillList leaves the listing unchanged.
                File file = m_currentDir.getParentFile();
                fillList( file);
                return;
            }
            if( o == m_home)
            {
                File file = new File( System.getProperty("user.home"));
                fillList( file);
                return;
            }
            if( o == m_ok)
            {
                acceptFile();
                return;
            }
            // A filter change lists the current directory again with the newly selected filter.
            if( o == m_filetype)
            {
                FileFilter filter = (FileFilter)m_filetype.getSelectedItem();
                m_fileFilter = filter;
                fillList( m_currentDir);
            }
        }
    }
    
    class FDItemListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent e)
        {
            Object o = e.getSource();
            if( o == m_lookIn)
            {
                // Selection changes made by fillList itself are ignored here; only a user's choice
                // leads to a new listing.
                if( m_internalChange)
                    return;
                File file = (File)m_lookIn.getSelectedItem();
                fillList( file);
            }
        }
    }
    
    class FDMouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            Object o = e.getSource();
            // A double-click on a directory opens it; a double-click on a file accepts it, as the
            // OK button does.
            if( o == m_list && e.getClickCount() > 1)
            {
                File file = (File)m_list.getSelectedValue();
                if( file != null)
                {
                    if( file.isDirectory())
                        fillList( file);
                    else
                        acceptFile();
                }
            }
            // Any click on the list also updates the name field, including a click on the entry
            // that is already selected.
            if( o == m_list)
                setFilename();
        }
    }
}
