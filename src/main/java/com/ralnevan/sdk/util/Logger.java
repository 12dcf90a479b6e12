/*
 * Central logging facade. Each level method checks the static switches set by setLogLevel, writes
 * to android.util.Log with TAG prefixed to the caller's tag, then passes the same line to
 * logToFile. File writes run on a single-thread executor, which is the only thread that touches
 * the writer, its file name and the pending-line counter, so lines are written in the order they
 * were submitted. Events skip the level checks and go only to the file. The file name is read when
 * a message is submitted, so changing it makes the worker close the old writer and append to the
 * new file.
 */
package com.ralnevan.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A centralized locus of control for logging.
 */
public class Logger {
	public static final String TAG = "RalnevanSDK 2.6.7.2 : ";
	/**
	 * The path is relative to the external storage root; the leading slash is needed because it is
	 * concatenated directly onto the directory path.
	 */
	public static final String LOGGING_FILE = "/ralnevan-android-sdk";

	/**
	 * Used as the priority for event lines. It must differ from every Log priority constant in the
	 * switch of logToFile, because duplicate case labels would not compile.
	 */
	static final int event = 222; 

	/**
	 * This default holds until initCurrentLoggingFile or setCurrentLoggingFile replaces it.
	 */
	private static String currentLoggingFile = LOGGING_FILE + ".log";
	private static BufferedWriter fileLogger = null;
	private static String fileLoggerName = null;
	/**
	 * Counts lines written since the last flush; it is only read and written on the executor
	 * thread.
	 */
	private static int pendingBufferLines = 0;
	private static ExecutorService secondaryThreadQueue = Executors.newSingleThreadExecutor();

	/**
	 * Logging defaults to off, so nothing reaches Log or the file until setLogLevel turns it on.
	 */
	private static boolean logging = false;
	private static boolean logToFile = false;
	private static LogLevel logLevel = LogLevel.error;

	/**
	 * The levels run from least to most verbose. Each isXEnabled check accepts its own level and
	 * every more verbose one; for example, level info enables error, warning and info messages but
	 * not debug.
	 */
	public enum LogLevel {
		error, warning, info, debug, verbose
	}

	public enum LogEvent {
		RALNEVAN_REG,
		RALNEVAN_REG_UPDATE,
		RALNEVAN_LOC_UPDATE,
		RALNEVAN_SEND_METRICS,
		RALNEVAN_ADD_METRICS,
		APP_FIRST_OPEN
		,DEVICE_BOOT_COMPLETE
		,C2DM_REG
		,C2DM_ERROR
		,C2DM_MSG
	}

	public static void d(String tag, String message) {
		if (isDebugEnabled()) {
			Log.d(TAG + tag, message);
			logToFile(Log.DEBUG, TAG + tag, message);
		}
	}

	public static void d(String tag, String message, Throwable throwable) {
		if (isDebugEnabled()) {
			Log.d(TAG + tag, message, throwable);
			// Only the throwable's toString goes to the file; the stack trace goes only to Log.
			logToFile(Log.DEBUG, TAG + tag, message + " / " + throwable.toString());
		}
	}

	public static void e(String tag, String message) {
		if (isErrorEnabled()) {
			Log.e(TAG + tag, message);
			logToFile(Log.ERROR, TAG + tag, message);
		}
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (isErrorEnabled()) {
			Log.e(TAG + tag, message, throwable);
			logToFile(Log.ERROR, TAG + tag, message + " / " + throwable.toString());
		}
	}

	/**
	 * Events ignore logging and logLevel and depend only on logToFile. TAG is not prefixed, so the
	 * action column holds just the event name.
	 */
	public static void event(LogEvent eventCode, String msg) {
		logToFile(event, eventCode.toString(), msg);
	}

	public static void event(LogEvent eventCode, String msg, String data) {
		// For example, event(RALNEVAN_SEND_METRICS, "success", "{...}") logs the message success,
		// "{...}".
		event(eventCode, msg + ", \"" + data + "\"");
	}

	public static void i(String tag, String message) {
		if (isInfoEnabled()) {
			Log.i(TAG + tag, message);
			logToFile(Log.INFO, TAG + tag, message);
		}
	}

	public static void i(String tag, String message, Throwable throwable) {
		if (isInfoEnabled()) {
			Log.i(TAG + tag, message, throwable);
			logToFile(Log.INFO, TAG + tag, message + " / " + throwable.toString());
		}
	}

	/**
	 * Initiate the logging file name to include the SDK version and timestamp in it.
	 */
	public static String initCurrentLoggingFile(String version) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// For example, version 1.2 gives /ralnevan-android-sdk-1-2-<yyyy-MM-dd-HH-mm-ss>.log, so
		// every call starts a new file.
		currentLoggingFile = LOGGING_FILE + "-" + version.replace('.', '-') + "-" + formatter.format(new Date()) + ".log";
		return currentLoggingFile;
	}

	/**
	 * Determines whether debugging is enabled for this logger.
	 */
	private static boolean isDebugEnabled() {
		return logging && (
				logLevel == LogLevel.debug ||
				logLevel == LogLevel.verbose);
	}

	/**
	 * Determines whether error is enabled for this logger.
	 */
	private static boolean isErrorEnabled() {
		// Whenever logging is on, this returns true for every level.
		return logging && (
				logLevel == LogLevel.error ||
				logLevel == LogLevel.warning ||
				logLevel == LogLevel.info ||
				logLevel == LogLevel.debug ||
				logLevel == LogLevel.verbose);
	}

	/**
	 * Determines whether information is enabled for this logger.
	 */
	private static boolean isInfoEnabled() {
		return logging && (
				logLevel == LogLevel.info ||
				logLevel == LogLevel.debug ||
				logLevel == LogLevel.verbose);
	}

	/**
	 * Determines whether verbosity is enabled for this logger.
	 */
	private static boolean isVerboseEnabled() {
		return logging &&
				logLevel == LogLevel.verbose;
	}

	/**
	 * Determines whether warning is enabled for this logger.
	 */
	private static boolean isWarningEnabled() {
		return logging && (
				logLevel == LogLevel.warning ||
				logLevel == LogLevel.info ||
				logLevel == LogLevel.debug ||
				logLevel == LogLevel.verbose);
	}

	/**
	 * Log to file (if enabled)
	 * @param priority: android.util.Log priority
	 * @param action: Action name or Event caused this log message
	 * @param msg: a string describes the action or the event
	 */
	public static void logToFile(final int priority, final String action, final String msg) {
		if (logToFile) {
			final Date now = new Date();
			// This stamp is taken on the caller's thread, so it shows when the line was logged.
			// Event lines instead use their own format, stamped when the worker writes them.
			final String dateTime = DateFormat.getDateTimeInstance().format(now);
			// Capturing the name here means a rename applies only to messages logged after it.
			final String loggingFile = currentLoggingFile;
			
			secondaryThreadQueue.submit(new Runnable() {			
				@Override
				public void run() {		
					try {
						// If external storage is not mounted, the message is dropped and no writer
						// is opened.
						if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							if (fileLogger == null || !loggingFile.equals(fileLoggerName)) {
								if (fileLogger != null)
									fileLogger.close();
								fileLoggerName = loggingFile;
								// FileWriter is opened in append mode, so reopening a name keeps
								// its earlier content.
								fileLogger = new BufferedWriter(new FileWriter(new File (Environment.getExternalStorageDirectory()
										+ fileLoggerName), true));
							}

							// The counter is incremented even for a priority that matches no case.
							pendingBufferLines++;
							switch (priority) {
								case Log.DEBUG :
									fileLogger.write(dateTime + " DEBUG   / " + action + " " + msg);
									fileLogger.newLine();
									break;
								case Log.VERBOSE :
									fileLogger.write(dateTime + " VERBOSE / " + action + " " + msg);
									fileLogger.newLine();								
									break;
								case Log.INFO :
									fileLogger.write(dateTime + " INFO    / " + action + " " + msg);
									fileLogger.newLine();
									break;
								case Log.ERROR :
									fileLogger.write(dateTime + " ERROR   / " + action + " " + msg);
									fileLogger.newLine();
									break;
								case Log.WARN :
									fileLogger.write(dateTime + " WARN    / " + action + " " + msg);
									fileLogger.newLine();
									break;
								case event :
									SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
									fileLogger.write("event, " + formatter.format(new Date()) + " , " + action + " , " + msg);
									fileLogger.newLine();
								break;
							}
							// The buffer is flushed on the eleventh line after the previous flush,
							// so up to ten recent lines can sit in the buffer unwritten.
							if (pendingBufferLines > 10) {
								pendingBufferLines = 0;
								fileLogger.flush();
							}
						}
					} catch (IOException e) {
						// Write errors are only reported; the current writer stays in place for
						// the next message.
						e.printStackTrace();
						Log.e("Error", "~~~~~ while saving to file !" + e.getMessage());
					}
				}
			});
		}
	}

	public static void setCurrentLoggingFile(String currentLoggingFile) {
		Logger.currentLoggingFile = currentLoggingFile;
	}

	/**
	 * Changes the level for this logger to the new level.
	 */
	public static void setLogLevel(boolean newLogging, LogLevel newLogLevel, boolean newLogToFile) {
		// All three switches are replaced together. The level flags are read on the caller's
		// thread, and the file flag is read when a message is submitted.
		logging = newLogging;
		logLevel = newLogLevel;        
		logToFile = newLogToFile;
	}

	public static void v(String tag, String message) {
		if (isVerboseEnabled()) {
			Log.v(TAG + tag, message);
			logToFile(Log.VERBOSE, TAG + tag, message);
		}
	}

	public static void v(String tag, String message, Throwable throwable) {
		if (isVerboseEnabled()) {
			Log.v(TAG + tag, message, throwable);
			logToFile(Log.VERBOSE, TAG + tag, message + " / " + throwable.toString());
		}
	}

	public static void w(String tag, String message) {
		if (isWarningEnabled()) {
			Log.w(TAG + tag, message);
			logToFile(Log.WARN, TAG + tag, message);
		}
	}

	public static void w(String tag, String message, Throwable throwable) {
		if (isWarningEnabled()) {
			Log.w(TAG + tag, message, throwable);
			logToFile(Log.WARN, TAG + tag, message + " / " + throwable.toString());
		}
	}
}
