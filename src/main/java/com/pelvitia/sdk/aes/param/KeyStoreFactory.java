package com.pelvitia.sdk.aes.param;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Hands out the SSL context of the SDK's HTTPS connections: the JVM's default one, made once from
 * the standard javax.net.ssl.keyStore and javax.net.ssl.trustStore properties, so the client
 * certificate and the gateway's CA are given the standard way.
 */
public class KeyStoreFactory {

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static final KeyStoreFactory INSTANCE = new KeyStoreFactory();

    private KeyStoreFactory() {

    }

    public static KeyStoreFactory getInstance() {
        return INSTANCE;
    }

    public SSLContext getSslcontext() throws NoSuchAlgorithmException {
        // The default context is made once per JVM, so keystore properties changed after the first
        // call are not seen.
        return SSLContext.getDefault();
    }
}
