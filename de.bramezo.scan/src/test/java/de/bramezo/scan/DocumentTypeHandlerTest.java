/*
 * Builds one-page PDFs from given text lines and checks how
 * DocumentTypeHandler.findMatchingHandler chooses a type from a types file. A types file that does
 * not yet exist is created and its Rechnung type matches an invoice and names its target from the
 * invoice date and amount. A type with a scoreLimit takes over when the other type matches too few
 * of its patterns, its number placeholder counts past existing files, and with no fallback an
 * unmatched document gives null.
 */
package de.bramezo.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentTypeHandlerTest
{
	@TempDir
	File dir;

	/**
	 * Each call overwrites dir/doc.pdf; lines start at 50,700 and each following one sits one 16
	 * pt leading lower.
	 */
	private File pdf(String... lines) throws Exception
	{
		File file=new File(dir, "doc.pdf");
		try(PDDocument doc=new PDDocument())
		{
			PDPage page=new PDPage();
			doc.addPage(page);
			try(PDPageContentStream cs=new PDPageContentStream(doc, page))
			{
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.setLeading(16);
				cs.newLineAtOffset(50, 700);
				for(String line:lines)
				{
					cs.showText(line);
					cs.newLine();
				}
				cs.endText();
			}
			doc.save(file);
		}
		return file;
	}

	@Test
	void identifiesSampleTypeAndNamesTarget() throws Exception
	{
		// The file does not exist yet; the assert below shows the lookup creates it, and the
		// Rechnung match shows the created file holds such a type.
		File conf=new File(dir, "docTypes.xml");
		DocumentTypeHandler handler=DocumentTypeHandler.findMatchingHandler(conf,
				pdf("Rechnung", "Rechnungsnummer: 4711", "Rechnungsdatum: 03.12.2024", "Gesamtbetrag 119,00 EUR"));
		assertTrue(conf.exists());
		assertEquals("Rechnung", handler.getName());
		// The date 03.12.2024 gives the folders 2024/12, and the amount "119,00 EUR" becomes
		// "119,00EUR" in the name; the relative path is resolved against the working folder.
		assertEquals(new File("Ablage/Rechnungen/2024/12/Rechnung_03.12.2024_119,00EUR.pdf").getAbsolutePath(),
				handler.getTargetFilename());
	}

	@Test
	void fallsBackBelowScoreLimitAndCountsUp() throws Exception
	{
		File conf=new File(dir, "types.xml");
		// The first document below matches two of Konto's three patterns and the second only one,
		// that is 2 of 3 against 1 of 3, and only the second falls to Sonstiges with its
		// scoreLimit of 0.5.
		String konto="<Type name='Konto' fileTargetName='x'><select pattern='§Kontoauszug§'/>"
				+"<select pattern='IBAN:? DE\\d+'/><select pattern='§Saldo§'/></Type>";
		Files.writeString(conf.toPath(), "<DocTypes>"+konto+"<Type name='Sonstiges' scoreLimit='0.5' fileTargetName='"
				+new File(dir, "${CURRENT_YEAR}/${TITEL}_${NUM}.pdf")+"'/></DocTypes>");
		assertEquals("Konto", DocumentTypeHandler.findMatchingHandler(conf, pdf("Kontoauszug 7", "IBAN DE1234")).getName());
		DocumentTypeHandler handler=DocumentTypeHandler.findMatchingHandler(conf, pdf("Kontoauszug 7"));
		assertEquals("Sonstiges", handler.getName());
		// With ${TITEL}_1.pdf already present, ${NUM} moves on to 2; ${CURRENT_YEAR} becomes the
		// current year while ${TITEL} stays literal, as no title was found.
		File first=new File(dir, Year.now()+"/${TITEL}_1.pdf");
		first.getParentFile().mkdirs();
		first.createNewFile();
		assertEquals(new File(dir, Year.now()+"/${TITEL}_2.pdf").getAbsolutePath(), handler.getTargetFilename());
		// Without the fallback type, a letter that none of Konto's patterns fit gives null.
		Files.writeString(conf.toPath(), "<DocTypes>"+konto+"</DocTypes>");
		assertNull(DocumentTypeHandler.findMatchingHandler(conf, pdf("Brief")));
	}
}
