/*
 * Copies a folder tree holding one nested file into a target whose parent folders do not exist
 * yet, then deletes the target's top folder recursively.
 */
package de.bramezo.util.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RCPUtilitiesTest
{
	@Test
	void copiesAndDeletesWholeFolders(@TempDir Path dir) throws IOException
	{
		File source = dir.resolve("plugins/de.bramezo.log_1.0").toFile();
		new File(source, "lib").mkdirs();
		Files.writeString(new File(source, "lib/a.jar").toPath(), "jar");
		File target = dir.resolve("update/libs/de.bramezo.log").toFile();
		// copy makes the target and its lib subfolder with mkdirs as it recurses.
		RCPUtilities.copy(source, target, true);
		assertEquals("jar", Files.readString(new File(target, "lib/a.jar").toPath()));
		// Deletes update, two levels above the copy; each folder is emptied before it is deleted,
		// since File.delete fails on a folder that is not empty.
		RCPUtilities.delete(dir.resolve("update").toFile(), true);
		assertFalse(dir.resolve("update").toFile().exists());
	}
}
