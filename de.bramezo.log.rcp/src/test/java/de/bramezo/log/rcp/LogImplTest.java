/*
 * Loads a log configuration that names Recorder as a listener, then checks that the listener gets
 * its parameters, the records within the level and a line printed to the redirected System.err.
 */
package de.bramezo.log.rcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.bramezo.log.Log;
import de.bramezo.log.LogObjectListener;

class LogImplTest
{
	/**
	 * Static because LogImpl creates the Recorder from its class name, which leaves the test no
	 * reference to the instance.
	 */
	static final List<Object[]> records = new ArrayList<Object[]>();
	static final List<String> params = new ArrayList<String>();

	public static class Recorder implements LogObjectListener
	{
		@Override
		public void objectLogged(Log log, long level, Date date, String msg, Object object)
		{
			records.add(new Object[]{level, msg, object});
		}

		@Override
		public void setParameter(String name, String value)
		{
			params.add(name + "=" + value);
		}
	}

	@Test
	void configuredListenerGetsRecordsUpToTheLevelAndRedirectedOutput()
	{
		Log log = Log.getLogger(LogImplTest.class);
		LogImpl.loadConfiguration(LogImplTest.class.getResource("/log-test.config"));
		// Two values under one parameter name, handed over in key order.
		assertEquals(List.of("ignored=a", "ignored=b"), params);

		Exception ex = new Exception("broken");
		log.error("failed", ex);
		log.debug("not configured");
		// The debug record is above the level and never reaches the listener.
		assertEquals(1, records.size());
		assertEquals(2L, records.get(0)[0]);
		assertSame(ex, records.get(0)[2]);

		LogImpl.setRedirectSystemOut(true);
		try
		{
			System.err.println("from stderr");
		}
		finally
		{
			// Restored in finally, so the original stderr comes back even if printing fails.
			LogImpl.setRedirectSystemOut(false);
		}
		assertEquals(2, records.size());
		// Redirected stderr is logged at ERROR, that is 2, with the line's text and no line break.
		assertEquals(2L, records.get(1)[0]);
		assertEquals("from stderr", records.get(1)[1]);
	}
}
