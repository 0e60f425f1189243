/*
 * Builds a Logback setup on a private LoggerContext: configure() clears the context, reads system
 * properties into the static fields, then creates a console appender and a size-and-time rolling
 * file appender and attaches them to the root logger at DEBUG. The properties must be read before
 * the file appender is built, because its file name pattern uses logHome. getLc() exposes the
 * context, so callers can take loggers that write to these appenders.
 */
package com.pelvitia.sdk.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class LogBackConfigurator {


    /**
     * Only loggers taken from this context receive the appenders configured below, not loggers
     * from the slf4j default context.
     */
    private static LoggerContext lc = new LoggerContext();


    private static final String LOG_PATTERN = "%d{%date} [%thread] %-5level [%F:%L] %msg%n";

    private static int maxHistory = 30;

    private static String consoleFlag = "true";

    private static String logHome = null;

    public static void configure() {

        // reset() drops appenders and levels left by an earlier call, so calling configure() again
        // rebuilds the setup instead of stacking a second pair of appenders.
        lc.reset();
        initSystemProperty();

        ConsoleAppender consoleAppender = createConsoleAppender(lc);

        RollingFileAppender rollingFileAppender = createRollingFileAppender(lc);
        Logger rootLogger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.setLevel(Level.DEBUG);

        // Console output stays on unless the property is exactly "false"; an unset property (null)
        // or "FALSE" both keep it.
        if(!"false".equals(consoleFlag)) {
            rootLogger.addAppender(consoleAppender);
        }
        rootLogger.addAppender(rollingFileAppender);

    }

    private static void initSystemProperty() {

        String maxHistoryStr = System.getProperty(NbczLogger.NBCB_CZ_LOG_MAXHISTORY);
        // Absent or empty gives 30 and "7" gives 7. A non-numeric value makes parseInt throw
        // NumberFormatException out of configure().
        if(null == maxHistoryStr || "".equals(maxHistoryStr)) {
            maxHistory = 30;
        }else {
            maxHistory = Integer.parseInt(maxHistoryStr);
        }
        consoleFlag = System.getProperty(NbczLogger.NBCB_CZ_LOG_CONSOLE);
        String baseDir =  System.getProperty(NbczLogger.NBCB_CZ_BASEDIR);
        // Without a base-dir property the log directory stays relative to the working directory.
        // Otherwise it is created under getBaseDir() and stored as a URI path with forward
        // slashes.
        if(null == baseDir || "".equals(baseDir)) {
            logHome = "./nbcb-czsdk/logs";
        }else {
            String logDir = NbczLogger.getBaseDir() + File.separator + NbczLogger.NBCB_CZSDK + File.separator + "logs";
            File logDirFile = new File(logDir);
            if(!logDirFile.exists()) {
                logDirFile.mkdirs();
            }
            logHome = logDirFile.toURI().getPath();

        }

    }

    public static LoggerContext getLc() {
        return lc;
    }

    private static ConsoleAppender createConsoleAppender(LoggerContext context) {
        ConsoleAppender appender = new ConsoleAppender();
        appender.setContext(context);
        appender.setName("CONSOLE");
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(LOG_PATTERN);
        encoder.start();
        appender.setEncoder(encoder);
        appender.start();
        return appender;
    }

    private static RollingFileAppender createRollingFileAppender(LoggerContext context) {
        RollingFileAppender appender = new RollingFileAppender();
        appender.setContext(context);
        appender.setName("FILE");
        SizeAndTimeBasedRollingPolicy rollingPolicy = new SizeAndTimeBasedRollingPolicy();
        rollingPolicy.setContext(context);
        rollingPolicy.setParent(appender);
        // Gives one folder per day holding opensdk.0.log, opensdk.1.log and so on. A new index
        // starts once the current file passes 100MB, and maxHistory caps how many periods are
        // kept.
        rollingPolicy.setFileNamePattern(logHome + "/%d{yyyy-MM-dd}/opensdk.%i.log");
        rollingPolicy.setMaxFileSize(FileSize.valueOf("100MB"));
        rollingPolicy.setMaxHistory(maxHistory);
        rollingPolicy.start();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(LOG_PATTERN);
        encoder.setCharset(StandardCharsets.UTF_8);
        encoder.start();
        appender.setRollingPolicy(rollingPolicy);
        appender.setEncoder(encoder);
        appender.start();
        return appender;
    }
}
