/*
 * Builds three one-page PDFs and merges them with PdfTools. It then checks the page count, the
 * page order through the extracted text, and the width of a rendered page. Each file is made in
 * the JUnit temp folder and holds one word in Helvetica.
 */
package de.bramezo.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfToolsTest
{
	@TempDir
	Path dir;

	private File makePdf(String name, String text) throws Exception
	{
		File f = dir.resolve(name).toFile();
		try (PDDocument doc = new PDDocument())
		{
			// A6 is about 297.6 by 419.5 points, so text at y 200 lands on the page.
			PDPage page = new PDPage(PDRectangle.A6);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.newLineAtOffset(20, 200);
				cs.showText(text);
				cs.endText();
			}
			doc.save(f);
		}
		return f;
	}

	@Test
	void concatKeepsOrderAndPagesRenderAndGiveText() throws Exception
	{
		List<File> pdfs = new ArrayList<File>();
		// The file names run against the text, and c.pdf goes in at index 0, so the list is c, b,
		// a; only list order can give First, Second, Third.
		pdfs.add(makePdf("b.pdf", "Second"));
		pdfs.add(makePdf("a.pdf", "Third"));
		pdfs.add(0, makePdf("c.pdf", "First"));
		File target = dir.resolve("all.pdf").toFile();
		PdfTools.concatPdfs(target, pdfs);
		try (PDDocument doc = PDDocument.load(target))
		{
			assertEquals(3, doc.getNumberOfPages());
			String text = PdfTools.getText(doc);
			// (?s) lets the pattern run across the line breaks between the words.
			assertTrue(text.matches("(?s)\\s*First\\s+Second\\s+Third\\s*"), text);
			// Index 2 is the third page, since indexes start at zero.
			BufferedImage image = PdfTools.pdfToImage(doc, 2);
			// A6 is 105 mm wide: at 300 dpi about 1240 pixels.
			assertEquals(Math.round(PDRectangle.A6.getWidth() / 72 * 300), image.getWidth(), 1);
		}
	}
}
