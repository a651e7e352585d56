/*
 * Writes SDK messages to Android's log. Debug lines appear only while debugging is enabled;
 * warnings and errors are always written, with the exception's text appended when one is given.
 * The flag is static, so a setting made through the singleton holds for every static call.
 */
package com.dortevia.sdk.utils;

import android.util.Log;

import java.util.Date;

public class Logger
{
	private final static Logger instance = new Logger();

	public static Logger getInstance()
	{
		return instance;
	}

	private Logger() {}

	public void setDebugEnabled(boolean isDebugEnabled)
	{
		debugEnabled = isDebugEnabled;
	}

	/**
	 * Static and shared by every caller; it starts off, so debug output stays silent until
	 * setDebugEnabled(true).
	 */
	private static boolean debugEnabled = false;

	public static void debug(String message)
	{
		Logger.debugTimed(message, null);
	}

	public static void debugTimed(String message, Date startTime)
	{

		if (debugEnabled)
		{

			if (startTime != null)
			{
				// Elapsed milliseconds since startTime. For example, a start 250 ms ago logs the
				// message followed by 250. A null start logs the message alone.
				long time = (new Date()).getTime() - startTime.getTime();

				Log.d(ObfuscatedStrings.decryptString(""), message + ObfuscatedStrings.decryptString("") + time + ObfuscatedStrings.decryptString(""));
			}
			else
			{
				Log.d(ObfuscatedStrings.decryptString(""), message);
			}
		}

	}

	public static void warn(String message)
	{
		Logger.warnWithException(message, null);
	}

	public static void warnWithException(String message, Exception e)
	{

		if (e != null)
		{
			Log.w(ObfuscatedStrings.decryptString(""), ObfuscatedStrings.decryptString("") + message + ObfuscatedStrings.decryptString("") + e.toString());
		}
		else
		{
			Log.w(ObfuscatedStrings.decryptString(""), ObfuscatedStrings.decryptString("") + message);
		}

	}

	public static void error(String message)
	{
		Logger.errorWithException(message, null);
	}

	public static void errorWithException(String message, Exception e)
	{

		if (e != null)
		{
			Log.e(ObfuscatedStrings.decryptString(""), ObfuscatedStrings.decryptString("") + message + ObfuscatedStrings.decryptString("") + e.toString());
		}
		else
		{
			Log.e(ObfuscatedStrings.decryptString(""), ObfuscatedStrings.decryptString("") + message);
		}

	}

}
