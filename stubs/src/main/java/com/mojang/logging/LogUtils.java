// A stand-in for Mojang's com.mojang.logging.LogUtils, written for this mod's tests; not Mojang's library itself.
package com.mojang.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public final class LogUtils {
    /** Every message logged through these loggers, as "LEVEL text", oldest first: the stand-in's log. */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    private LogUtils() {}

    // The logger is named after the calling class.
    public static Logger getLogger() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        return new Kept(LoggerFactory.getLogger(caller), caller.getName());
    }

    /** Keeps each message in {@link #LOGGED}, then hands it on to the named logger. */
    private static final class Kept extends LegacyAbstractLogger {
        private final Logger out;

        Kept(Logger out, String name) { this.out = out; this.name = name; }

        @Override public boolean isTraceEnabled() { return true; }
        @Override public boolean isDebugEnabled() { return true; }
        @Override public boolean isInfoEnabled() { return true; }
        @Override public boolean isWarnEnabled() { return true; }
        @Override public boolean isErrorEnabled() { return true; }
        @Override protected String getFullyQualifiedCallerName() { return null; }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] args, Throwable thrown) {
            LOGGED.add(level + " " + MessageFormatter.basicArrayFormat(pattern, args));
            out.atLevel(level).setCause(thrown).log(pattern, args);
        }
    }
}
