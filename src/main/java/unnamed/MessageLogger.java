package unnamed;

/**
 * Binds a LogSink to a fixed level plus verbose and trace flags, so each call supplies only a
 * message and up to three objects; every method forwards to logger.log with unused object slots
 * set to null.
 */
public final class MessageLogger {
    public final LogSink logger;
    public final byte level;
    public final boolean verbose;

    public final boolean traceEnabled;


    public MessageLogger(LogSink logSink, int level, boolean isVerbose,
                         boolean isTraceEnabled) {
        this.logger = logSink;
        // The int level is narrowed to a byte, so values outside -128..127 wrap; for example, 200
        // becomes -56.
        this.level = (byte) level;
        this.verbose = isVerbose;
        this.traceEnabled = isTraceEnabled;
    }


    public final void logPair(Object id1, Object id2, String message) {
        logger.log(level, verbose, traceEnabled, message, id1, id2, null);
    }

    public final void logObject(Object id, String message) {
        logger.log(level, verbose, traceEnabled, message, id, null, null);
    }

    public final void logMessage(String message) {
        logger.log(level, verbose, traceEnabled, message, null, null, null);
    }

    public final void logTriple(String message, Object id1, Object id2, Object id3) {
        logger.log(level, verbose, traceEnabled, message, id1, id2, id3);
    }
}
