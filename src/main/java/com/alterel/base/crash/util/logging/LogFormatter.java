/*
 * Formats each log record as a single line: the timestamp from `CrashLogger.dateFormat`, a colon,
 * then the message.
 */
package com.alterel.base.crash.util.logging;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class LogFormatter extends SimpleFormatter {


    @Override
    public final synchronized String format(LogRecord record)
    {
      // The line omits the level and logger name, and it writes the raw message without filling in
      // parameters.
      return String.format("%s : %s\n", CrashLogger.dateFormat.format(record.getMillis()), record.getMessage());
    }
  }
