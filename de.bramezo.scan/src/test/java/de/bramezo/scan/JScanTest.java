/*
 * Writes a configuration based on the sample, in which scanning runs the scanimage script under
 * stubs/sane and opening a result appends its path to opened.txt, then starts the main window.
 * Since results appear asynchronously, opened(n) polls that list for the nth line. The tests cover
 * feeder scans into one PDF or TIFF, a single page without feeder, the error dialog of a failing
 * scan, and files given as program arguments being opened as they are or recognised and combined.
 */
package de.bramezo.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import de.bramezo.pdf.PdfTools;
import de.bramezo.trizia.ExtensionManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs JScan in the working folder target/installed with the sample configuration, the scanner
 * stand-in of stubs/sane and an open command that records the file it is given.
 */
class JScanTest
{
	/**
	 * JUnit creates a new test instance per test method, so each test starts from its own
	 * properties.
	 */
	private Properties conf = new Properties();

	@BeforeEach
	void configure() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless());
		conf.load(new FileInputStream("../../config.properties.sample"));
		conf.setProperty("getScannerCommand", "none");
		conf.setProperty("scanCommand", new File("../../../stubs/sane/scanimage").getCanonicalPath());
		// sh -c runs the echo line with the file as $0, so each opened file adds exactly one line
		// to opened.txt.
		conf.setProperty("openPdfCommand", "sh");
		conf.setProperty("openPdfCommand.parameter.1", "-c");
		conf.setProperty("openPdfCommand.parameter.2", "echo \"$0\" >> opened.txt");
		// A types file without any type means no document type can match a scanned or recognised
		// file.
		conf.setProperty("docTypes.file", "noTypes.xml");
		Files.writeString(new File("noTypes.xml").toPath(), "<DocTypes/>");
		// Deleting the list makes line numbers count only the files opened in this test.
		new File("opened.txt").delete();
		// Calling with no arguments clears any that a previous test left in ExtensionManager.
		setArguments();
	}

	private JScan start() throws Exception
	{
		// The file has to be written before the JScan constructor runs.
		conf.store(new FileOutputStream("config.properties"), null);
		return new JScan();
	}

	private static void setArguments(String... args) throws Exception
	{
		// setArguments is private and static; the cast to Object passes the array as one argument
		// instead of spreading it over a varargs call.
		Method m = ExtensionManager.class.getDeclaredMethod("setArguments", String[].class);
		m.setAccessible(true);
		m.invoke(null, (Object) args);
	}

	/**
	 * Waits until the open command has been given the nth file and returns it.
	 */
	private static File opened(int n) throws Exception
	{
		File list = new File("opened.txt");
		// Up to 1200 polls of 100 ms, two minutes in all, before giving up.
		for(int i = 0; i < 1200; i++)
		{
			List<String> lines = list.exists() ? Files.readAllLines(list.toPath()) : List.of();
			if(lines.size() >= n)
				return new File(lines.get(n - 1));
			Thread.sleep(100);
		}
		throw new AssertionError("nothing opened");
	}

	private static int tiffPages(File f) throws Exception
	{
		try(ImageInputStream in = ImageIO.createImageInputStream(f))
		{
			ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(in);
			// Passing true makes the reader search the whole file, so every page is counted.
			return reader.getNumImages(true);
		}
	}

	@Test
	void scansFeederIntoOnePdfOrTiffAndOnePageWithoutFeeder() throws Exception
	{
		JScan frame = start();
		// Without a text, find returns the first combo box, here set to 75, the resolution the
		// width check below relies on.
		SettingsDialogTest.find(frame, JComboBox.class, null).setSelectedItem("75");
		SettingsDialogTest.find(frame, AbstractButton.class, "SCAN").doClick();
		try(PDDocument doc = PDDocument.load(opened(1)))
		{
			// the stand-in's feeder holds 10 pages
			assertEquals(10, doc.getNumberOfPages());
		}
		// After this toggle the result is read as a multi-page TIFF, the third opened file.
		SettingsDialogTest.find(frame, AbstractButton.class, "Text recognition").doClick();
		SettingsDialogTest.find(frame, AbstractButton.class, "SCAN").doClick();
		assertEquals(10, tiffPages(opened(2)));
		// Toggling the feeder off leaves one page per scan.
		SettingsDialogTest.find(frame, AbstractButton.class, "Automatic document feeder").doClick();
		SettingsDialogTest.find(frame, AbstractButton.class, "SCAN").doClick();
		assertEquals(1, tiffPages(opened(3)));
		// 80 mm at the chosen 75 dpi
		assertEquals(236, ImageIO.read(opened(3)).getWidth(), 1);
		frame.dispose();
	}

	@Test
	void failingScanShowsCommandAndError() throws Exception
	{
		// This device name makes scanimage fail, and the dialog is expected to quote both the
		// command with this parameter and scanimage's error.
		conf.setProperty("scanCommand.parameter.1", "--device-name=test:9");
		JScan frame = start();
		SettingsDialogTest.find(frame, AbstractButton.class, "SCAN").doClick();
		String message = null;
		// Polls up to 300 times at 100 ms for a showing dialog whose message mentions the exit
		// code, and closes it so no window stays open.
		for(int i = 0; i < 300 && message == null; i++)
		{
			Thread.sleep(100);
			for(Window w : Window.getWindows())
			{
				// With a null text find matches any JOptionPane and performs no button cast.
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? SettingsDialogTest.find((JDialog) w, JOptionPane.class, null) : null;
				if(pane != null && pane.getMessage().toString().contains("Exit code"))
				{
					message = pane.getMessage().toString();
					w.dispose();
				}
			}
		}
		// After a timeout message is still null and this line fails with a NullPointerException.
		assertTrue(message.contains("Command: [") && message.contains("--device-name=test:9"), message);
		assertTrue(message.contains("Error: scanimage: open of device test:9 failed"), message);
		frame.dispose();
	}

	private static BufferedImage page(String text)
	{
		// Black 40 pt text on a white 1200 by 800 page, for the recognition to read.
		BufferedImage image = new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1200, 800);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		g.drawString(text, 60, 200);
		return image;
	}

	/**
	 * One image page per entry of imageTexts comes first, then a text page when text is not null;
	 * the absolute path lets callers compare it with the paths in opened.txt.
	 */
	private static File pdf(String name, String text, String... imageTexts) throws Exception
	{
		File f = new File(name);
		try(PDDocument doc = new PDDocument())
		{
			for(String t : imageTexts)
			{
				PDPage p = new PDPage();
				doc.addPage(p);
				try(PDPageContentStream cs = new PDPageContentStream(doc, p))
				{
					// The 1200 by 800 pixel image is drawn into 600 by 400 points.
					cs.drawImage(LosslessFactory.createFromImage(doc, page(t)), 0, 200, 600, 400);
				}
			}
			if(text != null)
			{
				PDPage p = new PDPage();
				doc.addPage(p);
				try(PDPageContentStream cs = new PDPageContentStream(doc, p))
				{
					cs.beginText();
					cs.setFont(PDType1Font.HELVETICA, 12);
					cs.newLineAtOffset(50, 700);
					cs.showText(text);
					cs.endText();
				}
			}
			doc.save(f);
		}
		return f.getAbsoluteFile();
	}

	@Test
	void argumentsAreOpenedOrRecognisedAndCombined() throws Exception
	{
		// text.pdf carries real text, while both pages of scanned.pdf are images only.
		File text = pdf("text.pdf", "Ihre Rechnung vom Oktober liegt bei.");
		File scanned = pdf("scanned.pdf", null, "Versicherung Seite", "Beitragsrechnung");
		File png = new File("letter.png").getAbsoluteFile();
		ImageIO.write(page("Stadtwerke Musterstadt"), "png", png);
		// The asserts expect results in argument order: the text PDF opened as it is, the scanned
		// PDF returned with both pages read, the PNG turned into a PDF with its text.
		setArguments(text.getPath(), scanned.getPath(), png.getPath());
		// The window is closed at once, as opened waits for the results that follow.
		start().dispose();
		assertEquals(text, opened(1));
		try(PDDocument doc = PDDocument.load(opened(2)))
		{
			assertEquals(2, doc.getNumberOfPages());
			// (?s) lets \s span line breaks, so the text must be exactly the two page texts in
			// this order with only white space around them.
			assertTrue(PdfTools.getText(doc).matches("(?s)\\s*Versicherung Seite\\s+Beitragsrechnung\\s*"), PdfTools.getText(doc));
		}
		try(PDDocument doc = PDDocument.load(opened(3)))
		{
			assertTrue(PdfTools.getText(doc).contains("Stadtwerke Musterstadt"), PdfTools.getText(doc));
		}
	}
}
