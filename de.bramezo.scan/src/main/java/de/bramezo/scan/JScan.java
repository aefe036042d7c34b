/*
 * A Swing window drives an external scanner command, runs OCR on each page as it lands in a
 * temporary folder, lets the user reorder and rotate pages, merges them into one PDF or TIFF,
 * optionally matches the result to a document type and saves it under a target name, and finally
 * opens it. The SCAN button runs scan() on a new thread, which goes through scanToTiff per batch,
 * then processFiles, identifyDocument and openFile; files given as program arguments go through
 * scanFromFile instead. parallelOCR starts a watcher thread that shares the volatile flags
 * scanComplete and parallelOCRRunning with the scanning thread. Callers must reset scanComplete
 * before starting the watcher, set it true once every page is written, and only then call
 * waitForParallelOCRCompletion. All external commands are built by createAppHandler from numbered
 * entries in config.properties.
 */
package de.bramezo.scan;

import com.kitfox.svg.app.beans.SVGIcon;

import de.bramezo.gui.PartitionedPanel;
import de.bramezo.gui.TitledPanel;
import de.bramezo.log.Log;
import de.bramezo.pdf.PdfTools;
import de.bramezo.trizia.Extension;
import de.bramezo.trizia.ExtensionManager;
import de.bramezo.trizia.ExtensionPoint;
import de.bramezo.trizia.Plugin;
import de.bramezo.util.Localizer;
import de.bramezo.util.progress.ProgressUtilities;
import de.bramezo.util.rcp.ApplicationHandler;
import de.bramezo.util.rcp.FileExtensionFilter;
import de.bramezo.util.rcp.RCPUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import net.sourceforge.tess4j.ITesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.dom4j.DocumentException;

/**
 * The window owns the option controls, the loaded configuration and the OCR coordination state,
 * and the constructor makes it visible.
 */
public class JScan extends JFrame {
    private static final Log LOG = Log.getLogger(JScan.class);

    /**
     * Holds DPI values as strings, passed unchanged into the ${RESOLUTION} placeholder and written
     * into the NAPS2 profile as "Dpi" plus the value.
     */
    private JComboBox<String> resolution;

    /**
     * When selected, every page is OCRed to its own PDF and the merged result is a PDF that then
     * goes through document identification; otherwise the raw TIFF pages are concatenated and no
     * identification happens.
     */
    private JCheckBox texterkennung;

    /**
     * When selected, scan() keeps asking for further batches, and ticking it also ticks
     * sortRotate.
     */
    private JCheckBox multiscan;

    /**
     * When selected, processFiles shows the page order dialog before merging.
     */
    private JCheckBox sortRotate;

    /**
     * Chooses between feeder and flatbed source names and sets the ${SANE_BATCH_COUNT} value to 0
     * or 1.
     */
    private JCheckBox adf;

    /**
     * Loaded from config.properties in the constructor; it supplies every command line, the
     * Tesseract settings and the docTypes file path.
     */
    private java.util.Properties props = new Properties();

    /**
     * Shared between identifyDocument and showSaveDialog: the dialog shows it and writes the
     * edited field text back into it.
     */
    private String targetFilename;

    /**
     * When true, scanToTiff draws fourteen synthetic pages instead of running the scan command.
     */
    private boolean test = false;

    /**
     * Stays null when getScannerCommand is "none"; items may have the form "device|label".
     */
    private JComboBox<String> scanner;

    /**
     * True from parallelOCR until its watcher thread finishes all OCR jobs; it is volatile because
     * the watcher sets it and another thread polls it.
     */
    private volatile boolean parallelOCRRunning;

    /**
     * Set by the scanning side to tell the watcher that no more pages will arrive, so it makes one
     * last pass and stops.
     */
    private volatile boolean scanComplete;

    /**
     * Idle Tesseract engines kept for reuse; all access is synchronized on the list because
     * several OCR workers borrow and return engines at once.
     */
    private List<ITesseract> tesseractPool = new ArrayList<ITesseract>();

    public JScan() {
        super();
        setTitle(getString("JScan.title.text") + " " + getApplicationVersion());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        final PartitionedPanel panel = new PartitionedPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        TitledPanel tpanel = new TitledPanel(getString("JScan.helptitle.text"));
        tpanel.setComponent(panel);
        getContentPane().add(tpanel);

        try {
            // The path is relative, so it resolves against the working directory; on first start
            // the sample file is copied to create it.
            File conf = new File("config.properties");
            if (!conf.exists()) {
                File sample = new File("config.properties.sample");
                RCPUtilities.copy(sample, conf);
            }
            InputStream in = new FileInputStream(conf);
            props.load(in);
            in.close();

            // If the scanner listing command fails, the exception skips every control below, and
            // the window opens with only what was added so far.
            List<String> list = getScanner();
            if (list != null) {
                JLabel label = new JLabel("Scanner");
                panel.add(label);
                scanner = new JComboBox<String>();
                // Shows only the text after the first '|', so "dev1|Office" displays as "Office";
                // the full string stays the item, and scanToTiff cuts the device part from it.
                scanner.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                            boolean cellHasFocus) {
                        String val = value.toString();
                        if (val.contains("|")) {
                            val = val.substring(val.indexOf('|') + 1);
                        }
                        return super.getListCellRendererComponent(list, val, index, isSelected, cellHasFocus);
                    }
                });
                for (String sc : list) {
                    scanner.addItem(sc);
                }
                panel.add(scanner);
            }
            JLabel label = new JLabel(getString("resolution.text"));
            panel.add(label);
            resolution = new JComboBox<String>();
            resolution.addItem("75");
            resolution.addItem("150");
            resolution.addItem("300");
            resolution.addItem("600");
            resolution.setSelectedItem("300");
            panel.add(resolution);

            texterkennung = new JCheckBox(getString("textrecognition.text"));
            texterkennung.setSelected(true);
            panel.add(texterkennung);
            multiscan = new JCheckBox(getString("multiscan.text"));
            multiscan.setToolTipText(getString("multiscan.tooltip"));
            multiscan.setSelected(false);
            panel.add(multiscan);
            adf = new JCheckBox(getString("automaticDocumentFeed.text"));
            adf.setToolTipText(getString("automaticDocumentFeed.tooltip"));
            adf.setSelected(true);
            panel.add(adf);
            sortRotate = new JCheckBox(getString("sortRotate.text"));
            sortRotate.setToolTipText(getString("sortRotate.tooltip"));
            sortRotate.setSelected(false);
            panel.add(sortRotate);
            // Checking multiscan forces sortRotate on; unchecking it leaves sortRotate as it is.
            multiscan.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (multiscan.isSelected()) {
                        sortRotate.setSelected(true);
                    }
                }
            });

            SVGIcon icon = new SVGIcon();
            icon.setAntiAlias(true);
            icon.setPreferredSize(new Dimension(32, 32));
            icon.setAutosize(SVGIcon.AUTOSIZE_STRETCH);
            icon.setSvgURI(getClass().getResource("/icons/scanner.svg").toURI());
            JButton bt = new JButton("SCAN", icon);
            panel.add(bt);
            bt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The scan runs off the event thread so the long scanner command and OCR do
                    // not freeze the window.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scan();
                        }
                    });
                    t.start();
                }
            });

            icon = new SVGIcon();
            icon.setAntiAlias(true);
            icon.setPreferredSize(new Dimension(32, 32));
            icon.setAutosize(SVGIcon.AUTOSIZE_STRETCH);
            icon.setSvgURI(getClass().getResource("/icons/settings.svg").toURI());
            bt = new JButton(getString("settings.text"), icon);
            panel.add(bt);
            bt.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showSettings(true);
                }
            });

        }
        catch (Exception e) {
            handleException(e);
        }
        pack();
        setLocationRelativeTo(null);
        setVisible(true);

        // Argument files are processed one after another on the constructor's thread after the
        // window is shown; the first exception stops the remaining files.
        final String files[] = ExtensionManager.getArguments();
        if (files != null) {
            try {
                for (String file : files) {
                    scanFromFile(new File(file));
                }
            }
            catch (Exception e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * Chooses a path by extension. A missing file returns before any progress or cursor change.
     */
    private void scanFromFile(File file) throws IOException, TesseractException, DocumentException {
        if (!file.exists()) return;
        ProgressUtilities.progressStarted(this, LOG, 0, 5, getString("scan.start.text"));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        final File dir = Files.createTempDirectory("jscan").toFile();
        boolean needProcessing = true;
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            PDDocument doc = PDDocument.load(file);
            String text = PdfTools.getText(doc);
            // The pattern requires two space-delimited runs of 6 to 12 word characters, and (?s)
            // lets the dots cross line breaks. A PDF without such text is treated as scanned
            // images and re-OCRed page by page; otherwise its existing text is used directly and
            // the file is opened without merging.
            if (!text.matches("(?s).* \\w{6,12} .*? \\w{6,12} .*")) {
                // Der Text enthält kein Dokument, welches wir erkennen...
                scanComplete = false;
                // The watcher starts before rendering, so OCR of early pages overlaps rendering of
                // later ones; scanComplete is reset first so the watcher keeps polling.
                parallelOCR(dir);
                for (int i = 0; i < doc.getNumberOfPages(); i++) {
                    BufferedImage image = PdfTools.pdfToImage(doc, i);
                    // Zero-pads the page number to three digits so that name order matches page
                    // order, for example page 7 becomes image007.
                    String num = (i + 1) + "";
                    while (num.length() < 3) {
                        num = "0" + num;
                    }
                    // Each page is written under a .tmp name and renamed afterwards; the watcher
                    // lists only .tif files, so it never sees a half-written image.
                    File tmp = new File(dir, "image" + num + ".tmp");
                    ImageIO.write(image, "tiff", tmp);
                    file = new File(dir, "image" + num + ".tif");
                    tmp.renameTo(file);
                }
                scanComplete = true;
                waitForParallelOCRCompletion();
            }
            else {
                if (texterkennung.isSelected()) {
                    file = identifyDocument(file);
                }
                needProcessing = false;
                openFile(file);
            }
            doc.close();
        }
        else if (file.getName().toLowerCase().endsWith(".tif") || file.getName().toLowerCase().endsWith(".tiff")) {
            LOG.debug("TODO TIFF");
        }
        else {
            // Any other extension is read as a single image, converted to one TIFF and OCRed
            // synchronously here instead of through the watcher.
            BufferedImage image = ImageIO.read(file);
            file = new File(dir, "image001.tif");
            ImageIO.write(image, "tiff", file);
            doTextRecognition(file);
        }
        if (needProcessing) {
            // Collects the page TIFFs and their OCR PDFs, marks them for deletion on exit, and
            // sorts them by path so that processFiles receives pages in order.
            File[] lf = dir.listFiles(new FileExtensionFilter("tif", "pdf"));
            List<File> fs = Arrays.asList(lf);
            for (int i = 0; i < fs.size(); i++) {
                File f = fs.get(i);
                f.deleteOnExit();
            }
            Collections.sort(fs);
            try {
                processFiles(fs);
            }
            catch (IOException | DocumentException e) {
                LOG.error("", e);
            }
        }
        setCursor(Cursor.getDefaultCursor());
        ProgressUtilities.progressFinished(this, LOG);
    }

    /**
     * Polls every 100 ms. An interrupt is only logged, so the method returns only once the watcher
     * clears the flag; it blocks indefinitely if scanComplete was never set true.
     */
    private void waitForParallelOCRCompletion() {
        while (parallelOCRRunning) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                LOG.error("", e);
            }
        }
    }

    /**
     * The docTypes path comes from "docTypes.file", defaulting to docTypes.xml, and a sample is
     * copied in if the file is missing. A failed copy is only logged, and the dialog still opens.
     */
    protected void showSettings(boolean modal) {
        File docTypeFile = new File(props.getProperty("docTypes.file", "docTypes.xml"));
        if (!docTypeFile.exists()) {
            File sample = new File("docTypes.xml.sample");
            try {
                RCPUtilities.copy(sample, docTypeFile);
            }
            catch (IOException e1) {
                LOG.error("", e1);
            }
        }
        File confFile = new File("config.properties");
        SettingsDialog dlg = new SettingsDialog(docTypeFile, confFile, props);
        dlg.setModal(modal);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.show();
    }

    /**
     * Looks the key up in the bundle at /localization/de.bramezo.scan on every call.
     */
    private String getString(String key) {
        Localizer localizer = Localizer.getInstance("/localization/de.bramezo.scan");
        return localizer.getString(key);
    }

    /**
     * Splits the inputs by a case-sensitive ".pdf" suffix. Because the input is sorted, index i in
     * both lists refers to the same page, provided every page got a PDF.
     */
    private void processFiles(List<File> files) throws IOException, DocumentException {
        List<File> tiffs = new ArrayList<File>();
        List<File> pdfs = new ArrayList<File>();
        for (int i = 0; i < files.size(); i++) {
            File tf = files.get(i);
            if (tf.getName().endsWith(".pdf")) {
                pdfs.add(tf);
            }
            else {
                tiffs.add(tf);
            }
        }
        ProgressUtilities.progressUpdate(this, LOG, 1, getString("scan.sort.text"));
        // The PDF list is rebuilt to follow the new TIFF order: each TIFF's old index picks its
        // PDF. For example, original [a,b,c] reordered to [c,a,b] gives indices 2,0,1, so the PDFs
        // become [pc,pa,pb].
        if (sortRotate.isSelected()) {
            List<File> originalTiffs = new ArrayList<File>(tiffs);
            showAndOrder(tiffs, pdfs);
            if (texterkennung.isSelected()) {
                List<File> orderedPDFs = new ArrayList<File>();
                for (int i = 0; i < tiffs.size(); i++) {
                    int index = originalTiffs.indexOf(tiffs.get(i));
                    orderedPDFs.add(pdfs.get(index));
                }
                pdfs = orderedPDFs;
            }
        }
        ProgressUtilities.progressUpdate(this, LOG, 2, getString("scan.combine.text"));
        File f;
        if (texterkennung.isSelected()) {
            f = concatPdfs(pdfs);
        }
        else {
            f = concatTiffs(tiffs);
        }
        // Inputs are deleted only after the merged file exists; the second loop removes the
        // now-empty temp folders, and a folder delete fails if anything is left inside it.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            file.delete();
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            file.getParentFile().delete();
        }
        f.deleteOnExit();
        if (texterkennung.isSelected()) {
            // Nur wenn OCR läuft identifizieren wir das Dokument
            ProgressUtilities.progressUpdate(this, LOG, 4, getString("scan.documentidentification.text"));
            // identifyDocument may return a different file, the saved copy, and that is what gets
            // opened.
            f = identifyDocument(f);

        }
        ProgressUtilities.progressUpdate(this, LOG, 5, getString("scan.openfile.text"));
        openFile(f);

    }

    /**
     * Runs on the thread started by the SCAN button. Any exception is reported in a dialog, and
     * the cursor and progress are reset either way.
     */
    protected void scan() {
        ProgressUtilities.progressStarted(this, LOG, 0, 5, getString("scan.start.text"));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        List<File> files = new ArrayList<File>();
        try {
            ProgressUtilities.progressUpdate(this, LOG, 1);
            List<File> fs = scanToTiff();
            files.addAll(fs);
            if (multiscan.isSelected()) {
                // Each OK starts another batch in a fresh temp folder; No, Cancel or closing the
                // dialog ends the loop. Batches are appended unsorted, so pages keep their batch
                // order.
                while (true) {
                    int ret = JOptionPane.showConfirmDialog(this, "Next Document");
                    if (ret != JOptionPane.OK_OPTION) {
                        break;
                    }
                    fs = scanToTiff();
                    files.addAll(fs);
                }
            }
            processFiles(files);
        }
        catch (Exception e) {
            handleException(e);
        }
        setCursor(Cursor.getDefaultCursor());
        ProgressUtilities.progressFinished(this, LOG);
    }

    private File identifyDocument(File f) throws DocumentException, IOException {
        File conf = new File(props.getProperty("docTypes.file", "docTypes.xml"));
        DocumentTypeHandler handler = null;
        // If the lookup throws, the method waits 5 seconds and calls itself again, repeating until
        // the lookup completes without an exception.
        try {
            handler = DocumentTypeHandler.findMatchingHandler(conf, f);
        }
        catch (Exception ex) {
            LOG.debug("Could not identify. Trying again in 5 seconds", ex);
            try {
                Thread.sleep(5000l);
            }
            catch (InterruptedException e) {
                LOG.debug("", e);
            }
            return identifyDocument(f);
        }
        // A null handler means no type matched, and the file is returned unchanged.
        if (handler != null) {
            targetFilename = handler.getTargetFilename();
            String message = getString("document.detection.confirm.message");
            message = message.replace("${DOCUMENTTYPE}", handler.getName());
            int ret = showSaveDialog(message);

            // The option indices are 0 = Yes, 1 = No, 2 = re-identify and 3 = settings; closing
            // the dialog gives -1, which is handled like No.
            if (ret == 0) {
                // Ja
                while (targetFilename.contains("${")) {
                    int index = targetFilename.indexOf("${");
                    int endIndex = targetFilename.indexOf("}", index);
                    String param = targetFilename.substring(index + 2, endIndex);
                    message = getString("replaceParam.text");
                    message = message.replace("${NAME}", param);
                    message = message.replace("${FILENAME}", targetFilename);
                    String input = JOptionPane.showInputDialog(null, message);
                    if (input != null) {
                        targetFilename = targetFilename.replace("${" + param + "}", input);
                    }
                    else {
                        // Cancelling the value keeps the file unsaved, as No does.
                        return f;
                    }

                }
                File targetFile = new File(targetFilename);
                if (targetFile.exists()) {
                    String options[] = { getString("duplicatefile.override.text"), getString("duplicatefile.appendNumber.text") };
                    ret = JOptionPane.showOptionDialog(this, getString("duplicatefile.text"),
                            getString("duplicatefile.title.text"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            options, options[0]);
                    // 0 deletes the existing file. 1 tries "a_1.pdf", then "a_2.pdf" and so on,
                    // always built from the original name, until a free name is found. Closing the
                    // dialog keeps the existing file and passes the same target to saveFile.
                    if (ret == 0) {
                        targetFile.delete();
                    }
                    else if (ret == 1) {
                        int count = 1;
                        while (targetFile.exists()) {
                            int index = targetFilename.lastIndexOf('.');
                            targetFile = new File(targetFilename.substring(0, index) + "_" + count++ + targetFilename.substring(index));
                        }
                    }
                }
                // The handler writes the document to the target, and its return value becomes the
                // file that is opened.
                f = handler.saveFile(f, targetFile);
            }
            else if (ret == 2) {
                // Re-identifying runs the whole lookup and confirmation again on the same file.
                f = identifyDocument(f);
            }
            else if (ret == 3) {
                // The settings dialog is modal, so identification reruns only after it closes and
                // then reads the edited docTypes file.
                showSettings(true);
                f = identifyDocument(f);
            }
        }
        return f;
    }

    /**
     * Builds a panel with the message, an editable target name and a browse button. It returns the
     * index of the chosen option and always copies the field text back into targetFilename.
     */
    private int showSaveDialog(String message) {
        PartitionedPanel panel = new PartitionedPanel(2);
        JLabel label = new JLabel(message);
        panel.add(label, 2, 2, 1);
        final JTextField tf = new JTextField(targetFilename, 50);
        panel.add(tf);
        // Puts the caret at the end and scrolls to it so the file name end of a long path is
        // visible. The field is sized first so modelToView can compute a rectangle before the
        // dialog lays it out.
        tf.setCaretPosition(targetFilename.length());
        try {
            tf.setSize(tf.getPreferredSize());
            Rectangle rect = tf.modelToView(tf.getCaretPosition());
            if (rect != null) {
                tf.scrollRectToVisible(rect);
            }
        }
        catch (BadLocationException e1) {
            LOG.error("", e1);
        }
        JButton bt = new JButton("...");
        panel.add(bt);
        bt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File file = new File(tf.getText());
                JFileChooser fc = new JFileChooser();
                // Walks up from the typed path to the nearest existing folder so the chooser opens
                // somewhere valid; relative paths resolve against the working directory.
                File dir = file.getAbsoluteFile().getParentFile();
                while (!dir.exists()) {
                    dir = dir.getParentFile();
                }

                fc.setCurrentDirectory(dir);
                fc.setSelectedFile(file);
                int ret = fc.showSaveDialog(JScan.this);
                if (ret == JFileChooser.APPROVE_OPTION) {
                    tf.setText(fc.getSelectedFile().getAbsolutePath());
                }
            }
        });
        // Because a custom options array is given, these four buttons replace the YES_NO set.
        int ret = JOptionPane.showOptionDialog(this, panel, "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] { getString("YES.text"), getString("NO.text"), getString("reidentify.text"), getString("settings.text") },
                getString("YES.text"));
        targetFilename = tf.getText();
        return ret;
    }

    /**
     * Opens the order dialog on the TIFF list and reads getRotateInfo once setVisible returns; the
     * keys of that map are the rotated TIFF files.
     */
    private void showAndOrder(List<File> files, List<File> pdfs) {
        ImageOrderDialog dlg = new ImageOrderDialog(this, files);
        dlg.setSize(1024, 768);
        dlg.setVisible(true);
        // Rotated pages need a new OCR run; without OCR there are no PDFs to redo. A multiscan
        // keeps each batch in its own folder, so every folder holding a rotated page is redone.
        if (dlg.getRotateInfo().size() > 0 && !pdfs.isEmpty()) {
            Set<File> dirs = new LinkedHashSet<File>();
            for (File f : dlg.getRotateInfo().keySet()) {
                // Deleting the matching PDF is what makes the watcher OCR the page again, because
                // it skips any TIFF whose PDF already exists; the new PDF gets the same path, so
                // the pdfs list stays valid.
                File pdf = new File(f.getAbsolutePath().replaceAll(".tif$", ".pdf"));
                pdf.delete();
                dirs.add(f.getParentFile());
            }
            for (File dir : dirs) {
                // scanComplete is still true from the scan, so this watcher skips its polling
                // loop, makes a single pass over the folder and finishes once those jobs end;
                // folders are redone one after another.
                parallelOCR(dir);
                waitForParallelOCRCompletion();
            }
        }

    }

    /**
     * Logs the exception and shows its message in an error dialog; the message may be empty.
     */
    private void handleException(Exception ex) {
        LOG.error("", ex);
        JOptionPane.showMessageDialog(this, ex.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The value "default" (any case) opens the file with the desktop's registered application.
     * Otherwise the openPdfCommand line runs with the file path appended after its configured
     * parameters, and a non-zero exit raises an IOException.
     */
    private void openFile(File f) throws IOException {
        int ret = 0;
        String command = props.getProperty("openPdfCommand");
        if ("default".equalsIgnoreCase(command)) {
            Desktop.getDesktop().open(f);
        }
        else {
            ApplicationHandler app = createAppHandler("openPdfCommand");
            app.addParameter(f.getAbsolutePath());
            ret = app.execute(true);
            if (ret != 0) {
                throw new IOException("Could not open File: " + f + ". Exit code: " + ret);
            }
        }

    }

    private List<File> scanToTiff() throws IOException {
        // Each batch gets its own temp folder. The flags are reset before the watcher starts so it
        // does not see the previous batch's completion.
        final File dir = Files.createTempDirectory("jscan").toFile();
        parallelOCRRunning = false;
        scanComplete = false;
        if (texterkennung.isSelected()) {
            parallelOCR(dir);
        }

        if (!test) {
            // The generic source names are used unless the scan command contains "naps2", in which
            // case that tool's "Feeder" and "Glass" names replace them.
            String source = adf.isSelected() ? "ADF" : "Document Table";
            if (props.getProperty("scanCommand").toLowerCase().contains("naps2")) {
                source = adf.isSelected() ? "Feeder" : "Glass";

                // Write the selected source and resolution into the NAPS2 profile
                InputStream in = new FileInputStream(new File("./naps2/Data/profiles.xml"));
                byte[] tmp = RCPUtilities.readAll(in);
                String data = new String(tmp);
                in.close();
                // Every PaperSource and Resolution element in the profile is rewritten; for
                // example, 300 becomes <Resolution>Dpi300</Resolution>. The file is read and
                // written with the platform default charset.
                data = data.replaceAll("<PaperSource>.*?</PaperSource>", "<PaperSource>" + source + "</PaperSource>");
                data = data.replaceAll("<Resolution>.*?</Resolution>", "<Resolution>Dpi" +
                        ((String)resolution.getSelectedItem() + "</Resolution>"));
                FileOutputStream out = new FileOutputStream(new File("./naps2/Data/profiles.xml"));
                out.write(data.getBytes());
                out.close();
            }
            // Takes the part before '|' as the device id; it stays empty when there is no scanner
            // list.
            String device = "";
            if (scanner != null) {
                device = (String) scanner.getSelectedItem();
                if (device.contains("|")) {
                    device = device.substring(0, device.indexOf('|'));
                }
            }
            // The arguments are placeholder and value pairs consumed by createAppHandler; ${SPEED}
            // is always "yes", and the batch count is 0 with the feeder and 1 otherwise.
            ApplicationHandler app = createAppHandler("scanCommand", "${DEVICE}", device, "${SOURCE}", source, "${SPEED}", "yes",
                    "${RESOLUTION}", (String) resolution.getSelectedItem(), "${FILE_FORMAT}", "tiff", "${FILE_DIR}",
                    dir.getAbsolutePath(), "${SANE_BATCH_COUNT}", (adf.isSelected() ? 0 : 1) + "");
            LOG.debug(Arrays.asList(app.getCommand()) + "");
            int ret = app.execute(true);
            // Set before the exit code is checked, so the watcher still finishes when the scan
            // command fails and an exception is thrown.
            scanComplete = true;
            if (ret != 0 && ret != 2) {
                // Exit code 2 is not treated as an error
                throw new IOException("Could not scan Document. Exit code: " + ret + "\nCommand: " + Arrays.asList(app.getCommand())
                        + "\nError: " + app.getErrorString());
            }
        }
        else {
            makeTestImage(dir, 1);
            makeTestImage(dir, 2);
            makeTestImage(dir, 3);
            makeTestImage(dir, 4);
            makeTestImage(dir, 5);
            makeTestImage(dir, 6);
            makeTestImage(dir, 7);
            makeTestImage(dir, 8);
            makeTestImage(dir, 9);
            makeTestImage(dir, 10);
            makeTestImage(dir, 11);
            makeTestImage(dir, 12);
            makeTestImage(dir, 13);
            makeTestImage(dir, 14);
            scanComplete = true;
        }
        // Waiting before listing ensures every page's PDF exists; when OCR is off,
        // parallelOCRRunning is false and this returns at once.
        waitForParallelOCRCompletion();

        File[] lf = dir.listFiles(new FileExtensionFilter("tif", "pdf"));
        List<File> files = Arrays.asList(lf);
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            f.deleteOnExit();
        }
        Collections.sort(files);
        return files;

    }

    /**
     * Mache OCR, parallel Dokumente einscannen...
     */
    private void parallelOCR(final File dir) {
        // Set before the thread starts so a wait called right after this method cannot see a stale
        // false.
        parallelOCRRunning = true;
        final List<File> alreadyRunning = new ArrayList<File>();
        Thread t = new Thread() {
            ExecutorService service = null;

            @Override
            public void run() {
                service = Executors.newCachedThreadPool();
                while (!scanComplete) {
                    try {
                        Thread.sleep(50l);
                    }
                    catch (InterruptedException e) {
                        LOG.error("", e);
                    }
                    ocr();
                }
                ocr();
                service.shutdown();
                while (!service.isTerminated()) {
                    try {
                        service.awaitTermination(15, TimeUnit.MINUTES);
                    }
                    catch (InterruptedException e) {
                        LOG.error("", e);
                    }
                }
                parallelOCRRunning = false;
            }

            private void ocr() {
                File[] lf = dir.listFiles(new FileExtensionFilter("tif"));
                for (int i = 0; lf != null && i < lf.length; i++) {
                    final File f = lf[i];
                    if (!alreadyRunning.contains(f)) {
                        alreadyRunning.add(f);
                        // A TIFF whose PDF already exists is skipped.
                        File pdf = new File(f.getAbsolutePath().replaceAll(".tif$", ".pdf"));
                        if (!pdf.exists()) {
                            // Waits until the file has gone 500 ms without modification so a page
                            // still being written by the scanner is not OCRed; this delay blocks
                            // the watcher for every page behind it.
                            while (System.currentTimeMillis() - f.lastModified() < 500) {
                                try {
                                    Thread.sleep(100);
                                }
                                catch (InterruptedException e) {
                                }
                            }
                            service.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        doTextRecognition(f);
                                    }
                                    catch (Exception ex) {
                                        LOG.error("", ex);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Draws a 500 by 1000 white page with 100 lines of 8-point text spaced 12 pixels apart, with
     * the page number in each line.
     */
    private void makeTestImage(File dir, int number) throws IOException {
        File file = new File(dir, "test" + number + ".tif");
        BufferedImage img = new BufferedImage(500, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D) img.getGraphics();
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, 500, 1000);
        g2d.setColor(Color.black);
        g2d.setFont(new Font("Helvetica", Font.PLAIN, 8));

        for (int i = 0; i < 100; i++) {
            g2d.drawString("Das ist mein Text " + number + "und noch mehr text den keiner BRAUCHT.DAMIT es l\u00e4nger dauert.", 50,
                    i * 12);
        }
        ImageIO.write(img, "tiff", file);
    }

    /**
     * Returns null when getScannerCommand is "none", which leaves the scanner combo unbuilt;
     * otherwise each output line of the command becomes one entry.
     */
    private List<String> getScanner() throws IOException {
        List<String> list = null;
        String command = props.getProperty("getScannerCommand");
        if (!"none".equalsIgnoreCase(command)) {
            ApplicationHandler app = createAppHandler("getScannerCommand");
            int ret = app.execute(true);
            if (ret != 0) {
                throw new IOException("Could not get Scanner devices. Exit code: " + ret + "\nCommand: "
                        + Arrays.asList(app.getCommand()));
            }
            list = app.getOutput();
        }
        return list;
    }

    private File concatTiffs(List<File> files) throws IOException {
        // The merged result goes to a new temp file, which processFiles later marks for deletion
        // on exit.
        File f = File.createTempFile("jscan", ".tif");
        TiffTool.concatTiffs(f, files);
        return f;
    }

    private File concatPdfs(List<File> files) throws IOException {
        File f = File.createTempFile("jscan", ".pdf");
        PdfTools.concatPdfs(f, files);
        return f;
    }

    /**
     * Uses the built-in Tesseract engine when "tesseract.enabled" parses as true; a missing value
     * counts as false and selects the external textRecognitionCommand. Either way the PDF sits
     * beside the TIFF with the same base name, for example image001.tif gives image001.pdf.
     */
    private File doTextRecognition(File f) throws IOException, TesseractException {
        boolean tesseract = Boolean.parseBoolean(props.getProperty("tesseract.enabled"));
        if (tesseract) {
            List<ITesseract.RenderedFormat> formats = new ArrayList<ITesseract.RenderedFormat>();
            formats.add(ITesseract.RenderedFormat.PDF);
            File out = new File(f.getParentFile().getAbsolutePath() + "/" + f.getName().replaceAll("\\.tif$", ""));
            ITesseract ta;
            // Borrows an idle engine or creates a configured one, so the pool grows to the largest
            // number of OCR jobs that ever ran at once.
            synchronized (tesseractPool) {
                if (tesseractPool.size() > 0) {
                    ta = tesseractPool.remove(0);
                }
                else {
                    ta = new HighPerformanceTesseract();
                    ta.setDatapath(props.getProperty("tessdata.dir", "tessdata"));
                    ta.setLanguage(props.getProperty("tesseract.language", "deu+eng"));
                }
            }
            ta.createDocuments(f.getAbsolutePath(), out.getAbsolutePath(), formats);
            synchronized (tesseractPool) {
                tesseractPool.add(ta);
            }
            return new File(out.getAbsolutePath() + ".pdf");
        }
        else {
            // The TIFF path, the output base name and "pdf" are appended after the configured
            // parameters.
            ApplicationHandler app = createAppHandler("textRecognitionCommand");
            app.addParameter(f.getAbsolutePath());
            app.addParameter(f.getParentFile().getAbsolutePath() + "/" + f.getName().replaceAll("\\.tif$", ""));
            app.addParameter("pdf");
            int ret = app.execute(true);
            if (ret != 0) {
                throw new IOException(
                        "Unable to do Textrecognition. Exit code: " + ret + "\nCommand: " + Arrays.asList(app.getCommand()));
            }
            return new File(f.getParentFile().getAbsolutePath() + "/" + f.getName().replaceAll("\\.tif$", ".pdf"));
        }
    }

    /**
     * The command comes from the key, and parameters come from key.parameter.1, .2 and so on,
     * stopping at the first missing number. Variables alternate placeholder and value, and every
     * pair is applied to each parameter; for example "--dpi=${RESOLUTION}" with 300 becomes
     * "--dpi=300".
     */
    ApplicationHandler createAppHandler(String key, String... variables) {
        ApplicationHandler app = new ApplicationHandler(props.getProperty(key));
        String param = props.getProperty(key + ".parameter.1");
        int i = 2;
        while (param != null) {
            for (int x = 0; x < variables.length; x += 2) {
                param = param.replace(variables[x], variables[x + 1]);
            }
            app.addParameter(param);
            param = props.getProperty(key + ".parameter." + (i++));
        }
        return app;
    }

    /**
     * Returns the plugin version of the last runner extension whose XML has the isMainApplication
     * attribute, or null if no extension has it.
     */
    public static String getApplicationVersion() {
        String version = null;
        ExtensionPoint point = ExtensionManager.getExtensionPoint("platform.runners");
        Iterator<Extension> iter = point.getExtensions().iterator();
        while (iter.hasNext()) {
            Extension extension = iter.next();
            Plugin plug = extension.getPlugin();
            if (extension.getXml().hasAttribute("isMainApplication")) {
                version = plug.getVersion();
            }
        }
        return version;
    }
}
