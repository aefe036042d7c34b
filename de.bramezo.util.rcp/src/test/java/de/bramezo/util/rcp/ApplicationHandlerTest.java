/*
 * Runs real processes to check how ApplicationHandler picks an executable and what a waited run
 * keeps. The tests need sh on PATH, and the script is run through its #! line.
 */
package de.bramezo.util.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationHandlerTest
{
	@Test
	void runsCommandFromPathAndKeepsOutputErrorAndExitCode() throws IOException
	{
		ApplicationHandler app = new ApplicationHandler("sh");
		app.addParameter("-c");
		app.addParameter("echo one; echo two; echo failed >&2; exit 3");
		// The shell writes two lines to stdout and one to stderr, then exits with 3.
		assertEquals(3, app.execute(true));
		assertEquals(List.of("one", "two"), app.getOutput());
		// read appends a newline after each stderr line, so the text is "failed" plus a newline
		// and needs the trim.
		assertEquals("failed", app.getErrorString().trim());
	}

	@Test
	void findsLaterNameInSearchPath(@TempDir Path dir) throws IOException
	{
		File script = dir.resolve("tool.sh").toFile();
		Files.writeString(script.toPath(), "#!/bin/sh\necho \"$1\"\n");
		script.setExecutable(true);
		// no-such-tool is found neither in dir nor on PATH, so findExecutable moves on to tool.sh
		// in dir; the script echoes the parameter x back.
		ApplicationHandler app = new ApplicationHandler(new String[]{"no-such-tool", "tool.sh"}, new String[]{dir.toString()},
			new String[]{"x"});
		assertEquals(script.getPath(), app.getCommand()[0]);
		assertEquals(0, app.execute(true));
		assertEquals(List.of("x"), app.getOutput());
	}

	@Test
	void missingExecutableThrowsIOException()
	{
		ApplicationHandler app = new ApplicationHandler(new String[]{"no-such-tool-4711"}, new String[0]);
		// When no name is found, execute throws; getCommand would instead fall back to the first
		// name.
		assertThrows(IOException.class, () -> app.execute(true));
	}
}
