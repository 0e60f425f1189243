package com.pelvitia.sdk.aes.param;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings, set by the caller before the first request. The global values serve the
 * calls without an app key; configMap holds one ArrayConfig per app key for the others, and the
 * timeouts of every request are read from the entry of the head's APP_Key.
 */
public class ConfigFile {

    /**
     * 市场方 主机地址
     */
    public static String MPUBLICURL = "";

    /**
     * Fills APP_Key when a head is packed without an app key.
     */
    public static String APPKEY = "";

    /**
     * "true", ignoring case, sends the global post through the HTTP proxy PROXYIP:PROXYPORT.
     */
    public static String ISPROXY = "";

    public static String PROXYIP = "";

    public static String PROXYPORT = "";

    public static String MERNAME = "";

    public static String SUBMERNAME = "";

    public static String SUBMERID = "";

    /**
     * http的连接方式
     */
    public static String CONNECTION_TYPE = "";

    /**
     * Keyed by the app key given to packing or post. The entry's own app key may differ: the tests
     * map app1 to mapped-key.
     */
    public static Map<String, ArrayConfig> configMap = new HashMap<>();
}
