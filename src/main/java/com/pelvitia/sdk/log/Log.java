package com.pelvitia.sdk.log;

/**
 * The SDK's logging interface. NbczLogger hands out instances of Slf4jLogger, loaded in the SDK's
 * own class loader, behind it.
 */
public interface Log {

    void trace(Object message);

    void trace(Object message, Throwable t);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    /**
     * slf4j has no fatal level, so how fatal is logged rests with the implementation.
     */
    void fatal(Object message);

    void fatal(Object message, Throwable t);

    /**
     * Check these before building a costly message.
     */
    boolean isDebugEnabled();

    boolean isErrorEnabled();

    boolean isFatalEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();

    boolean isWarnEnabled();
}
