package de.bramezo.log;

import java.util.Date;

/**
 * Receives every record logged, with the object (a message or a Throwable) that was logged.
 * Listeners are named in the log configuration, which hands them their parameters.
 */
public interface LogObjectListener
{
	void objectLogged(Log log, long level, Date date, String msg, Object object);

	void setParameter(String name, String value);
}
