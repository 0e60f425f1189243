/*
 * Loads the Logback and slf4j jars, plus the SDK jar, into a dedicated LogURLClassLoader when the
 * class is initialized, and hands out Log instances created through that loader. The static
 * initializer works out where this class was loaded from, then picks a mode from the
 * nbcb.cz.jar.mode property. In manual mode the jars come from a lib directory, in auto mode they
 * are found through the context class loader, and by default they are either unpacked from the SDK
 * jar into nbcb-czsdk/lib or taken from a lib directory. Progress goes through printMsg into a
 * buffer that flushToLogFile appends to init.log. getLog returns null when Slf4jLogger cannot be
 * loaded from the added jars.
 */
package com.pelvitia.sdk.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class NbczLogger {

    public static final String NBCB_CZ_BASEDIR = "nbcb.cz.basedir";

    public static final String NBCB_CZ_JAR_MODE = "nbcb.cz.jar.mode";

    public static final String NBCB_CZSDK = "nbcb-czsdk";

    public static final String NBCB_CZ_LOG_CONSOLE = "nbcb.cz.log.console";

    public static final String NBCB_CZ_LOG_MAXHISTORY = "nbcb.cz.log.maxhistory";

    /**
     * Messages longer than this are cut by wrapMessage.
     */
    private static int maxLineLength= 20000;
    /**
     * Holds init messages until flushToLogFile writes them; StringBuffer keeps concurrent appends
     * intact.
     */
    private static StringBuffer logMsg = new StringBuffer();

    /**
     * Substrings that mark a jar file or jar entry name as a logging dependency, used by
     * filterLogbackJar and filterLogbackLib.
     */
    private static List<String> dependentList = Arrays.asList("logback-classic","logback-core","slf4j-api");

    /**
     * Substring that identifies the SDK jar among path segments and lib files.
     */
    private static String SDK_NAME = "openTmsSDK";

    /**
     * Created once by getLogClassLoader; volatile, so the double-checked creation publishes a
     * fully built loader.
     */
    private static volatile LogURLClassLoader classLoader;


    static {
        // Every failure is caught here, so class initialization itself does not fail. The finally
        // always records the end marker and flushes the buffer to init.log.
        try {
            printMsg("====nbcb-czsdk init start====");
            String path = NbczLogger.class.getProtectionDomain().getCodeSource().getLocation().toURI().getSchemeSpecificPart();
            // When the location is a jar: URI, its scheme-specific part starts with file:, which
            // is stripped so the result is a plain path such as /app.jar!/BOOT-INF/lib/x.jar!/.
            if (path.startsWith("file:")) {
                path = path.substring("file:".length());
            }
            // spring boot 3 的类路径格式需进行调整
            path = fixSpringBoot3Path(path);
            printMsg("nbcb-czsdk-jarpath:" + path);
            // Sets the static field that the branches below add the jars to.
            getLogClassLoader();

            String jarMode =  System.getProperty(NBCB_CZ_JAR_MODE);
            printMsg("读取jar包模式:" + jarMode);
            // Mode comparisons ignore case; any other or missing value falls to the default
            // branch.
            if("manual".equalsIgnoreCase(jarMode)) {
                addManualJar(path);
            }else if("auto".equalsIgnoreCase(jarMode)) {
                autoAddSearchJar(path);
            }else {
                // Default mode, packaged: old files in nbcb-czsdk/lib are cleared, the SDK jar is
                // located (and copied out first for BOOT-INF/lib paths), and its bundled logging
                // jars are unpacked and added.
                if (path.contains(".jar")) {
                    deleteLibDir();
                    path = resolveSpringBootJar(path);
                    resolveOpenSdkJar(new File(path));
                } else {
                    // Default mode, classes directory: logging jars come from <baseDir>/lib, not
                    // nbcb-czsdk/lib, and the directory itself is added last. A missing lib
                    // directory makes listFiles return null, and then only the directory is added.
                    String baseDir = getBaseDir();
                    File[] files = filterLogbackJar(baseDir + File.separator + "lib");
                    if (files != null) {
                        for (File file : files) {
                            classLoader.addFile(file);
                        }
                    }
                    classLoader.addFile(new File(path));
                }
            }
        } catch (Exception e) {
            printMsg("nbcb-czsdk init error \n" + ExceptionUtil.stacktraceToString(e));
            e.printStackTrace();
        } finally {
            printMsg("====nbcb-czsdk init end====");
            flushToLogFile();
        }
    }


    /**
     * 解决SpringBoot3 的类路径问题
     */
    private static String fixSpringBoot3Path(String path) {
        // Example: nested:/app/x.jar/!BOOT-INF/lib/a.jar!/ becomes
        // nested:/app/x.jar!/BOOT-INF/lib/a.jar!/ here, and /app/x.jar!/BOOT-INF/lib/a.jar!/ after
        // the next line, the !/ form that later splits expect.
        path = path.replace("/!","!/");

        path = path.replace("nested:","");
        return path;
    }


    /**
     * Manual mode: logging jars must be placed in <baseDir>/nbcb-czsdk/lib by hand. The SDK jar is
     * taken from its own location, or from the same lib directory when that location is not an
     * existing file.
     */
    private static void addManualJar(String jarPath) throws MalformedURLException {

        String baseDir = getBaseDir();
        String libDir = baseDir + File.separator + NBCB_CZSDK + File.separator + "lib";
        File[] files = filterLogbackJar(libDir);
        // Exactly three matching files are required. A missing directory (null), or an extra or
        // missing match, throws.
        if(files != null && files.length == 3) {
            for(File file:files) {
                classLoader.addFile(file);
            }
        }else {
            printMsg("请在" +  libDir + "目录下引入logback及slf4j包!") ;
            throw new RuntimeException("请在" +  libDir + "目录下引入logback及slf4j包!");
        }

        //加入openbasicsdk

        String openBasicSDKPath = null;
        // Splitting /app/x.jar!/lib/openTmsSDK-1.jar on !/ gives two segments, and the last one
        // containing SDK_NAME wins; a path without !/ is used whole.
        if(jarPath.contains("!/")) {
            String[] pathArr = jarPath.split("!/");
            for(String path:pathArr) {
                if(path != null && path.contains(SDK_NAME)) {
                    openBasicSDKPath = path;
                }
            }
        }else {
            openBasicSDKPath = jarPath;
        }

        printMsg("openBasicSDKPath:" + openBasicSDKPath);

        // When the chosen path is not an existing file, such as a segment inside an outer jar, the
        // first lib file whose name contains SDK_NAME is used instead.
        if(!new File(openBasicSDKPath).exists()) {
            printMsg(openBasicSDKPath + " file not existes!,去lib目录中加载");
            File openBasicSDKJarFile = filterOpenBasicSDK(libDir);
            if(openBasicSDKJarFile == null) {
                printMsg(openBasicSDKPath + " lib目录中无法加载!") ;
                throw new RuntimeException("请在" +  libDir + "目录下引入" + SDK_NAME);
            }
            classLoader.addFile(openBasicSDKJarFile);
        }else {
            classLoader.addFile(new File(openBasicSDKPath));
        }
    }

    private static boolean isSpringBootJar(String jarPath) {

        return jarPath.contains("BOOT-INF/lib");
    }

    /**
     * Auto mode: each logging jar is the file the context class loader already loads it from, and
     * those files are added alongside the SDK jar. Paths containing BOOT-INF/lib are rejected up
     * front.
     */
    private static void autoAddSearchJar(String jarPath) throws MalformedURLException {

        if(isSpringBootJar(jarPath)) {
            printMsg("该模式下不支持spring boot 启动方式!");
            throw  new RuntimeException("该模式下不支持spring boot 启动方式!");
        }
        //加入openbasicsdk
        String openBasicSDKPath = null;
        if(jarPath.contains("!/")) {
            String[] pathArr = jarPath.split("!/");
            for(String path:pathArr) {
                if(path != null && path.contains(SDK_NAME)) {
                    openBasicSDKPath = path;
                }
            }
        }else {
            openBasicSDKPath = jarPath;
        }
        printMsg("openBasicSDKPath:" + openBasicSDKPath);

        String slf4jPath = searchPathByClassName("org.slf4j.LoggerFactory");
        // StaticLoggerBinder is looked up to locate the logback-classic jar. All three lookups
        // must succeed; otherwise nothing is added and init throws.
        String logbackClassicPath = searchPathByClassName("org.slf4j.impl.StaticLoggerBinder");
        String logbackCorePath = searchPathByClassName("ch.qos.logback.core.Context");

        if(slf4jPath != null && logbackClassicPath != null && logbackCorePath != null) {
            printMsg("slf4jPath:" + slf4jPath);
            printMsg("logbackClassicPath:" + logbackClassicPath);
            printMsg("logbackCorePath:" + logbackCorePath);
            classLoader.addFile(new File(slf4jPath));
            classLoader.addFile(new File(logbackClassicPath));
            classLoader.addFile(new File(logbackCorePath));
            classLoader.addFile(new File(openBasicSDKPath));
        }else {
            printMsg("search error 未引入logback-core 或 slf4j 或者 logback-classic包!!!");
            throw new RuntimeException("search error 未引入logback-core 或 slf4j 或者 logback-classic包");
        }

    }

    private String getOpenBasicSdkPath() {

        return null;
    }

    /**
     * Returns the file-system location of the jar or directory that defines className. If loading
     * or resolving it throws, it prints the trace and returns null.
     */
    private static String searchPathByClassName(String className) {

        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> aClass = contextClassLoader.loadClass(className);
            String path = aClass.getProtectionDomain().getCodeSource().getLocation().toURI().getSchemeSpecificPart();
            if (path.startsWith("file:")) {
                path = path.substring("file:".length());
            }
            return path;
        } catch (Exception e) {
            printMsg("nbcb-czsdk init error \n" + ExceptionUtil.stacktraceToString(e));
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Removes each entry directly inside <baseDir>/nbcb-czsdk/lib, so files left from an earlier
     * run give way to a fresh unpack; delete results are ignored.
     */
    private static void deleteLibDir() {

        String userDir = getBaseDir();
        printMsg("nbcb-czsdk-userDir: " + userDir);
        File folder = new File(userDir + File.separator + NBCB_CZSDK + File.separator + "lib");
        if(folder.exists()) {
            File[] files = folder.listFiles();
            if(files == null){//无法列出目录内容时直接退出
                return;
            }
            for(File f : files){
                f.delete();
            }
        }

    }

    /**
     * Lists files in dirPath whose names contain any dependentList entry. It returns null, not an
     * empty array, when the directory does not exist or cannot be read.
     */
    private static File[] filterLogbackJar(String dirPath) {

        File dir = new File(dirPath);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for(String dependent:dependentList) {
                    if(name.contains(dependent)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return files;
    }


    /**
     * Returns the first match in listing order, which File.listFiles does not define, or null when
     * nothing matches or the directory is missing.
     */
    private static File filterOpenBasicSDK(String dirPath) {

        File dir = new File(dirPath);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(SDK_NAME)) {
                    return true;
                }
                return false;
            }
        });
        if(files != null && files.length > 0) {
            return files[0];
        }
        return null;
    }

    /**
     * Null or an empty String yields null. A message over 20000 characters keeps its first 19999
     * and gains "..", so a 25000-character message comes back as 20001 characters.
     */
    public static String wrapMessage(Object message) {
        if(message == null || "".equals(message)) {
            return null;
        }
        String msg = message.toString();
        try {
            if (msg.length() > maxLineLength) {
                return msg.substring(0, maxLineLength -1) + "..";
            } else {
                return msg;
            }
        }catch (Exception e) {
            return message.toString();
        }
    }



    /**
     * Double-checked creation: the unlocked read covers the common case, and the second check
     * under the class lock stops two threads from both creating a loader. The loader starts with
     * no URLs; jars are added through addFile.
     */
    private static LogURLClassLoader getLogClassLoader() {
        if(classLoader == null) {
            synchronized (NbczLogger.class) {
                if(classLoader == null) {
                    classLoader = new LogURLClassLoader(new URL[0]);
                }
            }
        }
        return classLoader;
    }


    /**
     * Loads Slf4jLogger by name through the log class loader, so it and the slf4j and Logback
     * classes it links against come from the added jars. The context class loader is set to that
     * loader during construction and restored in finally, even on failure. Any failure flushes its
     * trace to init.log and returns null.
     */
    private static synchronized Log getSlf4jLogger(Class clazz) {
        Log logger = null;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            Class<?> logClazz = classLoader.loadClass("com.pelvitia.sdk.log.Slf4jLogger");
            Constructor<?> constructor = logClazz.getConstructor(String.class);
            logger = (Log)constructor.newInstance(clazz.getName());

        } catch (Exception e) {
            e.printStackTrace();
            printMsg( " getSlfjLogger error :" + ExceptionUtil.stacktraceToString(e)) ;
            flushToLogFile();
        } finally {
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }
        return logger;
    }


    public static Log getLog(Class clazz) {
        return getSlf4jLogger(clazz);
    }


    /**
     * Uses the nbcb.cz.basedir property when it is set and non-empty, otherwise the working
     * directory; every nbcb-czsdk/lib and logs path hangs off this.
     */
    public static String getBaseDir() {
        String baseDir = System.getProperty(NBCB_CZ_BASEDIR);
        if(baseDir == null || "".equals(baseDir)) {
            return System.getProperty("user.dir");
        }else {
            return baseDir;
        }
    }


    /**
     *
     * 把jar包中的logback及slf4j依赖解压到nbcb-czsdk/lib目录下并加载
     */
    private static File resolveOpenSdkJar(File jarPath) {


        // Each entry whose name contains a dependentList name is written to lib and added to the
        // loader, then the SDK jar itself is added. Any failure is rethrown as RuntimeException,
        // which the static initializer catches.
        try {
            String userDir = getBaseDir();
            printMsg("nbcb-czsdk-userDir: " + userDir);
            String folderDir = userDir + File.separator + NBCB_CZSDK + File.separator + "lib";
            File folder = new File(folderDir);
            if (!folder.exists()) {
                try {
                    folder.mkdirs();
                } catch (Exception e) {
                    throw  new RuntimeException("mkdir failed " + folder.getPath());
                }
            }
            //退出时删除
            folder.deleteOnExit();
            try (JarFile sdkJarFile = new JarFile(jarPath)) {
                List<JarEntry> logbackJarList = filterLogbackLib(sdkJarFile);
                for (JarEntry jarEntry : logbackJarList) {
                    // An entry sdklib/logback-core-x.jar is written as lib/logback-core-x.jar.
                    String jarName = jarEntry.getName().replace("sdklib/", "");
                    String destPath = folder.getPath() + File.separator + jarName;
                    copyJarEntryToLocal(sdkJarFile, jarEntry, destPath);
                    classLoader.addFile(new File(destPath));
                }
            }
            classLoader.addFile(jarPath);
            return folder;
        } catch (Exception e) {
            printMsg("nbcb-czsdk- unpack to folder error" +  ExceptionUtil.stacktraceToString(e));
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns a path to the SDK jar as a real file. Outside BOOT-INF/lib it is the path segment
     * naming SDK_NAME, which is also added to the loader here; inside BOOT-INF/lib the nested jar
     * is copied out to nbcb-czsdk/lib first.
     */
    private static String resolveSpringBootJar(String jarPath) throws IOException {


        if(!isSpringBootJar(jarPath)) {
            //加入openbasicsdk
            String openBasicSDKPath = null;
            if(jarPath.contains("!/")) {
                String[] pathArr = jarPath.split("!/");
                for(String path:pathArr) {
                    if(path != null && path.contains(SDK_NAME)) {
                        openBasicSDKPath = path;
                    }
                }
            }else {
                openBasicSDKPath = jarPath;
            }
            printMsg("openBasicSDKPath:" + openBasicSDKPath);

            classLoader.addFile(new File(openBasicSDKPath));
            return openBasicSDKPath;
        }else {
            String userDir = getBaseDir();
            printMsg("nbcb-czsdk-userDir: " + userDir);
            File folder = new File(userDir + File.separator + NBCB_CZSDK + File.separator + "lib");
            if (!folder.exists()) {
                try {
                    folder.mkdirs();
                } catch (Exception e) {
                    throw  new RuntimeException("mkdir failed " + folder.getPath());
                }
            }
            folder.deleteOnExit();
            // For /app/x.jar!/BOOT-INF/lib/a.jar!/ the split gives /app/x.jar and
            // BOOT-INF/lib/a.jar (the trailing empty part is dropped), so sdkDir is BOOT-INF/lib
            // and sdkPath is a.jar.
            String[] path = jarPath.split("!/");
            String temp = path[1];
            String sdkDir = temp.substring(0,temp.lastIndexOf("/"));
            String sdkPath = temp.substring(temp.lastIndexOf("/") + 1);
            printMsg("nbcb-czsdk-sdkDir=" + sdkDir);
            printMsg("nbcb-czsdk-sdkPath=" + sdkPath);


            String currentJarPath = folder.getPath() + File.separator + sdkPath;
            // Rebuilds a jar: URL to read the nested entry; the copy at lib/a.jar can then be
            // opened by JarFile and the class loader as an ordinary file.
            String openSdkUrlStr = "jar:file://" + path[0] + "!/" + path[1];
            copyFromUrlToLocal(openSdkUrlStr, currentJarPath);

            printMsg("nbcb-czsdk-currentJarPath:" + currentJarPath);
            return currentJarPath;
        }

    }

    /**
     * copy closes both streams. The finally here also covers the case where openStream succeeds
     * but the FileOutputStream constructor throws before copy runs. Failures become
     * RuntimeException.
     */
    private static void copyFromUrlToLocal(String urlStr,String destPath) {
        InputStream is = null;
        try {
            URL url = new URL(urlStr);

            is = url.openStream();
            copy(is,new FileOutputStream(destPath));
            printMsg("url:" + urlStr + " copy to local " + destPath) ;
        } catch (Exception e) {
            e.printStackTrace();
            printMsg( "nbcb-czsdk copyFromUrlToLocal error" + ExceptionUtil.stacktraceToString(e));
            throw new RuntimeException(e);
        }finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Scans every entry in the jar, whatever its folder, and keeps those whose name contains a
     * dependentList name.
     */
    private static List<JarEntry> filterLogbackLib(JarFile jarFile) {

        Enumeration<JarEntry> entries = jarFile.entries();
        List<JarEntry> list = new ArrayList<>();
        while (entries.hasMoreElements()) {
            JarEntry jarEntry = entries.nextElement();
            for(String dependent:dependentList) {
                if(jarEntry.getName().contains(dependent)) {
                    list.add(jarEntry);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first entry whose name contains openTmsSDK, or null.
     */
    private static JarEntry filterOpenTmsSDKLib(JarFile jarFile,String openTmsSDK) {

        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry jarEntry = entries.nextElement();
            if(jarEntry.getName().contains(openTmsSDK)) {
                return jarEntry;
            }
        }
        return null;
    }


    /**
     * copy closes both the entry stream and the file; an IOException becomes RuntimeException.
     */
    private static void copyJarEntryToLocal(JarFile jarFile,JarEntry jarEntry,String destPath) {
        try {
            InputStream is = jarFile.getInputStream(jarEntry);
            copy(is,new FileOutputStream(destPath));
            printMsg("url:" + jarEntry.getName() + " copy to local " + destPath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes to stdout and buffers the same line for flushToLogFile, so nothing reaches init.log
     * until a flush. SimpleDateFormat is not thread-safe, so one is built per call, and the two
     * format calls may show slightly different times.
     */
    public static void printMsg(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        System.out.println( sdf.format(new Date()) + ": " + data);
        logMsg.append(sdf.format(new Date()) + ": " + data).append("\n");
    }


    /**
     * Appends (FileWriter with append=true) the buffered messages to
     * <baseDir>/nbcb-czsdk/logs/init.log, so successive flushes and runs accumulate in one file.
     * On an IOException the buffer is kept, and the next flush writes it again.
     */
    private static synchronized void flushToLogFile() {

        Writer writer = null;
        try {
            String baseDir = getBaseDir();
            String logDir = baseDir + File.separator + NBCB_CZSDK + File.separator + "logs";
            if(!new File(logDir).exists()) {
                new File(logDir).mkdirs();
            }
            writer = new FileWriter(new File(logDir + File.separator + "init.log"),true);
            String msg = logMsg.toString();
            writer.write(msg);
            // Only what was written is cleared; printMsg may have appended more meanwhile.
            logMsg.delete(0,msg.length());
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes both streams whether or not copying fails, ignores errors from closing, and returns
     * the byte count.
     */
    public static int copy(InputStream in,  OutputStream out) throws IOException {
        int res = 0;
        try {
            res = copyStream(in, out);
        } finally {
            try {
                in.close();
            }catch (IOException ioe) {
            }
            try {
                out.close();
            } catch (IOException ioe) {
            }
        }
        return res;
    }

    /**
     * Reads at most 4096 bytes per call until end of stream and returns the total; a 10000-byte
     * input needs at least three reads. The streams stay open, so callers must close them.
     */
    public static int copyStream(InputStream in,  OutputStream out) throws  IOException {
        int byteCount = 0;
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
            byteCount += bytesRead;
        }
        out.flush();
        return byteCount;
    }
}
