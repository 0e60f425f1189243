package com.pelvitia.sdk.log;

/**
 * The major version of the running JVM.
 */
public class JavaInfo {

    /**
     * From this version on the JVM's default http and https handlers are used.
     */
    public static final int HTTP_JAVA_MINEST_VERSION = 9;

    private static final JavaInfo INSTANCE = new JavaInfo();

    private final int majorVersion;

    private JavaInfo() {
        // "1.8" before Java 9, then "9", "17" and so on.
        String version = System.getProperty("java.specification.version");
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        // "1.8" becomes 8. Text that is not a number throws during class initialisation, and every
        // later use of JavaInfo fails.
        majorVersion = Integer.parseInt(version);
    }

    public static JavaInfo getInstance() {
        return INSTANCE;
    }

    public boolean isJavaVersionAtLeast(int version) {
        return majorVersion >= version;
    }
}
