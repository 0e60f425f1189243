package com.pelvitia.sdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

    /**
     * The whole stack trace, causes included, as printStackTrace would print it.
     */
    public static String stacktraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // A PrintWriter over a Writer adds no buffer, so the text is there without a flush.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
