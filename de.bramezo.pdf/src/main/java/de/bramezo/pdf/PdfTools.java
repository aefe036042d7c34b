package de.bramezo.pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * PDF helpers on top of PDFBox: the text of a document, one page as an image and several files
 * combined into one.
 */
public class PdfTools
{
	/**
	 * Pages are rendered at the resolution text recognition works best with.
	 */
	public static final int RENDER_DPI = 300;

	public static String getText(PDDocument doc) throws IOException
	{
		return new PDFTextStripper().getText(doc);
	}

	public static BufferedImage pdfToImage(PDDocument doc, int pageIndex) throws IOException
	{
		return new PDFRenderer(doc).renderImageWithDPI(pageIndex, RENDER_DPI, ImageType.RGB);
	}

	/**
	 * Writes the pages of all files, in list order, into target.
	 */
	public static void concatPdfs(File target, List<File> pdfs) throws IOException
	{
		PDFMergerUtility merger = new PDFMergerUtility();
		merger.setDestinationFileName(target.getAbsolutePath());
		for (File pdf : pdfs)
		{
			merger.addSource(pdf);
		}
		merger.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
	}
}
