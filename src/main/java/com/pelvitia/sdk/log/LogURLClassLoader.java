package com.pelvitia.sdk.log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads Logback, slf4j and the SDK classes that use them from its own URLs first, so that the host
 * application's logging is never met. Every other class, Log and NbczLogger among them, comes from
 * the parent, the loader of the SDK itself, so the loggers made here can be cast to Log there.
 */
public class LogURLClassLoader extends URLClassLoader {

    /**
     * Log and NbczLogger must stay off this list. Copies of them loaded here would differ from the
     * parent's, and casts to Log would fail.
     */
    private static final String[] OWN_FIRST = {"ch.qos.logback.", "org.slf4j.",
            "com.pelvitia.sdk.log.Slf4jLogger", "com.pelvitia.sdk.log.LogBackConfigurator"};

    public LogURLClassLoader(URL[] urls) {
        // The parent is the SDK's own loader; every class not listed is asked of it first.
        super(urls, LogURLClassLoader.class.getClassLoader());
    }

    public void addFile(File file) throws MalformedURLException {
        addURL(file.toURI().toURL());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwnFirst(name)) {
            return super.loadClass(name, resolve);
        }
        // Per-name lock, so two threads can't define the same class twice.
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                try {
                    clazz = findClass(name);
                } catch (ClassNotFoundException e) {
                    // A listed class missing from the own URLs still comes from the parent.
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(clazz);
            }
            return clazz;
        }
    }

    private static boolean isOwnFirst(String name) {
        for (String prefix : OWN_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
