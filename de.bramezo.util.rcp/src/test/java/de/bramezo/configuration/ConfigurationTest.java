/*
 * Checks that a value set through one store can be read from a second store for the same name,
 * which the factory builds anew on each call. Setting user.home first makes the factory put
 * application.properties under the temporary folder; the finally block restores the old value.
 */
package de.bramezo.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
	@Test
	void valuesAreKeptForANewInstance(@TempDir Path home)
	{
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try
		{
			Configuration config = ConfigurationFactory.getInstance().getConfiguration("application");
			config.setString("StartupHelp.enabled", "false");
			config.set("app.executable.names", new String[]{"a", "b", "c"});
			// The second set on the same key is expected to replace the three names, not add to
			// them.
			config.set("app.executable.names", new String[]{"d"});

			Configuration again = ConfigurationFactory.getInstance().getConfiguration("application");
			assertEquals("false", again.getString("StartupHelp.enabled"));
			assertEquals(List.of("d"), again.getList("app.executable.names"));
			// A key never set is expected to give null.
			assertNull(again.getList("app.searchpath"));
		}
		finally
		{
			System.setProperty("user.home", oldHome);
		}
	}
}
