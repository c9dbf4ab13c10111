/*
 * Formats each log record as one line: the record time via FeedbackLogger.dateFormat, " : ", the
 * message, then a newline. The method is synchronized, which serializes this formatter's use of
 * the shared SimpleDateFormat, a class that is not thread-safe.
 */
package com.cmcm.osvideo.feedback.util;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public final class LogFormatter extends SimpleFormatter {
    @Override
    public final synchronized String format(final LogRecord logRecord) {
        return String.format("%s : %s\n", FeedbackLogger.dateFormat.format(logRecord.getMillis()), logRecord.getMessage());
    }
}
