/*
 * Adapts the Log interface onto a logback classic Logger that is looked up by name in the context
 * from LogBackConfigurator. The static block configures logback once, when the class loads. The
 * logger is then resolved either lazily or in the constructor. Each trace-to-error method wraps
 * its message with NbczLogger.wrapMessage and forwards it by reflection with FQCN. The fatal
 * methods discard their input, and the level checks delegate to the logback logger.
 */
package com.pelvitia.sdk.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import java.lang.reflect.Method;

import org.slf4j.Marker;

public class Slf4jLogger implements Log {
    public static final String FQCN = Slf4jLogger.class.getName();
    private final String name;
    /**
     * Stays null after the no-arg constructor until the first getLogger call; the other two
     * constructors fill it at once.
     */
    private transient volatile Logger logger = null;

    static {
        // A configuration failure is printed and swallowed, so class loading still succeeds and
        // later lookups use whatever context getLc returns.
        try {
            LogBackConfigurator.configure();
        } catch (Exception e) {
            e.printStackTrace();
            NbczLogger.printMsg("nbcb-czsdk- init error" + ExceptionUtil.stacktraceToString(e));
        }
    }

    public Slf4jLogger() {
        this.name = Logger.ROOT_LOGGER_NAME;
    }

    public Slf4jLogger(String name) {
        this.name = name;
        // Goes through the same double-checked path, so the context lookup happens at construction
        // rather than on first log.
        this.logger = this.getLogger();
    }

    public Slf4jLogger(Logger logger) {
        // Rejecting null here keeps both name and logger non-null for this instance.
        if (logger == null) {
            throw new IllegalArgumentException("Warning - null logger in constructor; possible log4j " +
                    "misconfiguration.");
        } else {
            this.name = logger.getName();
            this.logger = logger;
        }
    }

    /**
     * Double-checked lazy init relies on the volatile field. When built with the no-arg
     * constructor, name is the root logger's name.
     */
    public Logger getLogger() {
        Logger result = this.logger;
        if (result == null) {
            synchronized (this) {
                result = this.logger;
                if (result == null) {
                    LoggerContext lc = LogBackConfigurator.getLc();
                    // The chained assignment publishes the field and returns the same instance, so
                    // racing callers that lose the lock see the winner's logger.
                    this.logger = result = lc.getLogger(this.name);
                }
            }
        }
        return result;
    }

    @Override
    public void trace(Object message) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.TRACE, NbczLogger.wrapMessage(message), null, null);
    }

    // Calls logback's private filterAndLog_0_Or3Plus so that this class's FQCN is used for caller data.
    private void filterAndLog_0_Or3Plus(String localFQCN, Marker marker, Level level, String msg,
                                       Object[] params, Throwable t) {
        try {
            // The method is looked up and made accessible on every call, with no caching. Any
            // failure, such as a missing method or an exception thrown inside logback, is printed
            // to stderr and the event is dropped without rethrowing.
            Class<?> clazz = this.getLogger().getClass();
            Method method = clazz.getDeclaredMethod("filterAndLog_0_Or3Plus", String.class, Marker.class,
                    Level.class, String.class, Object[].class, Throwable.class);
            method.setAccessible(true);
            // For example, info("x") arrives here as Level.INFO with the wrapped text, null params
            // and a null throwable; logback then applies its own level filtering.
            method.invoke(getLogger(), localFQCN, marker, level, msg, params, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trace(Object message, Throwable t) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.TRACE, NbczLogger.wrapMessage(message), null, t);
    }

    @Override
    public void debug(Object message) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.DEBUG, NbczLogger.wrapMessage(message), null, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.DEBUG, NbczLogger.wrapMessage(message), null, t);
    }

    @Override
    public void info(Object message) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.INFO, NbczLogger.wrapMessage(message), null, null);
    }

    @Override
    public void info(Object message, Throwable t) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.INFO, NbczLogger.wrapMessage(message), null, t);
    }

    @Override
    public void warn(Object message) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.WARN, NbczLogger.wrapMessage(message), null, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.WARN, NbczLogger.wrapMessage(message), null, t);
    }

    @Override
    public void error(Object message) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.ERROR, NbczLogger.wrapMessage(message), null, null);
    }

    @Override
    public void error(Object message, Throwable t) {
        this.filterAndLog_0_Or3Plus(FQCN, null, Level.ERROR, NbczLogger.wrapMessage(message), null, t);
    }

    /**
     * Discards the message without logging; this matches isFatalEnabled, which always returns
     * false.
     */
    @Override
    public void fatal(Object message) {

    }

    @Override
    public void fatal(Object message, Throwable t) {

    }

    @Override
    public boolean isDebugEnabled() {
        // Reads logback's effective level for this logger name, so the answer follows any
        // inherited level in the hierarchy.
        return this.getLogger().isDebugEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return this.getLogger().isErrorEnabled();
    }

    @Override
    public boolean isFatalEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return this.getLogger().isInfoEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return this.getLogger().isTraceEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return this.getLogger().isWarnEnabled();
    }
}
