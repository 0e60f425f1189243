/*
 * Checks NbczLogger's loggers. Their class comes from LogURLClassLoader, an info message reaches
 * today's log file under the base directory property, a logger built with the no-argument
 * constructor works, and wrapMessage shortens over-long messages.
 */
package com.pelvitia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

public class NbczLoggerTest {

    @Test
    public void infoLandsInTodaysLogFile() throws Exception {
        String marker = "marker-" + UUID.randomUUID();
        Log log = NbczLogger.getLog(NbczLoggerTest.class);
        // Logback is met only through the SDK's own loader, never the host's.
        assertTrue(log.getClass().getClassLoader() instanceof LogURLClassLoader);
        log.info(marker);
        // The file is the base directory property, then nbcb-czsdk/logs/, then today's date in
        // LocalDate's yyyy-MM-dd form, then opensdk.0.log.
        File logFile = new File(System.getProperty(NbczLogger.NBCB_CZ_BASEDIR),
                "nbcb-czsdk/logs/" + LocalDate.now() + "/opensdk.0.log");
        String content = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(content.contains(marker));
    }

    @Test
    public void loggerMadeWithoutANameWorks() throws Exception {
        // The no-argument constructor is reached by reflection on the logger's own class, so it is
        // built inside the SDK's loader.
        Log log = (Log) NbczLogger.getLog(NbczLoggerTest.class).getClass().getConstructor().newInstance();
        assertTrue(log.isErrorEnabled());
    }

    @Test
    public void wrapMessageCutsAnOverLongMessage() {
        // A 20005-character message comes back 20001 characters long and ending in "..", while a
        // short one is returned unchanged.
        String wrapped = NbczLogger.wrapMessage(String.join("", Collections.nCopies(20005, "a")));
        assertEquals(20001, wrapped.length());
        assertTrue(wrapped.endsWith(".."));
        assertEquals("short", NbczLogger.wrapMessage("short"));
    }
}
