package de.bramezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UtilitiesTest
{
	@Test
	void newerVersionComparesPositive()
	{
		// Parts compare as numbers, so 10 beats 9, where text order would not.
		assertTrue(Utilities.compareVersions("1.10.0", "1.9.3") > 0);
		assertTrue(Utilities.compareVersions("1.2", "1.2.1") < 0);
		// The missing third part counts as 0.
		assertEquals(0, Utilities.compareVersions("1.2.0", "1.2"));
	}
}
