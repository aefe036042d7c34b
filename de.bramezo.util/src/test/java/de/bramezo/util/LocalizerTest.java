/*
 * Checks that the language file overrides the base file, that parameters fill placeholders and
 * that a missing key gives null.
 */
package de.bramezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalizerTest
{
	@Test
	void findsTextsOfTheLanguageAndNullForMissingKeys()
	{
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try
		{
			// Clearing the cache makes the instance be built under the German default locale.
			Localizer.clearCache();
			Localizer loc = Localizer.getInstance("/localization/test");
			assertEquals("Hallo Welt", loc.getString("greeting", new String[]{"Welt"}));
			// With the leading / dropped, both paths share one cache key.
			assertEquals("default", Localizer.getInstance("localization/test").getString("only.default"));
			assertNull(loc.getString("missing"));
		}
		finally
		{
			Locale.setDefault(old);
			Localizer.clearCache();
		}
	}
}
