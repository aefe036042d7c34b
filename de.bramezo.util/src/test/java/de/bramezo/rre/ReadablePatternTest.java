/*
 * Compiles readable patterns with one extension for the function name date, checks what the
 * compiled patterns match, and checks texts that compile must reject.
 */
package de.bramezo.rre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

import de.bramezo.rre.ReadablePattern.Builder;
import de.bramezo.rre.ReadablePattern.ReadablePatternExtension;

class ReadablePatternTest
{
	private static final List<ReadablePatternExtension> EXTENSIONS=List.of(new ReadablePatternExtension()
	{
		@Override
		public String getFunctionName()
		{
			return "date";
		}

		@Override
		public void createRegEx(Builder builder, String param)
		{
			// removeParagraph turns the parameter "§am §" into "am ", added as raw regex before a
			// capturing group around the date expression, so group 1 holds the date alone.
			builder.addRegEx(param==null ? "" : Builder.removeParagraph(param)).capture().date().captureEnd();
		}
	});

	@Test
	void compilesWordsTextAndCaptures() throws Exception
	{
		Properties german=new Properties();
		// The pattern below uses the word datum, which must map to date through this language.
		german.load(ReadablePattern.class.getResourceAsStream("german.properties"));
		Builder.addLanguage(german);
		// The space inside the literal and the space between parts each become \s+, so two spaces
		// and a newline followed by a space in the input still match; 3.12.2024 fits the d.m.yyyy
		// layout.
		Matcher m=ReadablePattern.compile(EXTENSIONS, "§Rechnung vom§ datum", false).matcher("Ihre Rechnung  vom\n 3.12.2024 über");
		m.find();
		assertEquals("3.12.2024", m.group(1));
		m=ReadablePattern.compile(EXTENSIONS, "date(§am §)", true).matcher("AM 2024-1-31");
		m.find();
		assertEquals("2024-1-31", m.group(1));
		// Without ignoreCase the literal matches only in its own case.
		assertFalse(ReadablePattern.compile(EXTENSIONS, "§Rechnung§", false).matcher("rechnung").find());
	}

	@Test
	void throwsOnTextItCannotRead()
	{
		// In order: a backslash after a word, a word no extension answers, a § never closed, a
		// bracket never closed, and an empty pattern.
		for(String text:new String[] { "Rechnung\\s+Nr", "unbekannt", "§offen", "date(§x§", "" })
		{
			assertThrows(IllegalArgumentException.class, () -> ReadablePattern.compile(EXTENSIONS, text, false), text);
		}
	}
}
