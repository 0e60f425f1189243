/*
 * Holds the connection and key settings for an SDK client as one mutable object, with empty-string
 * defaults for text fields and fixed defaults for the two timeouts. Callers set values by chaining
 * build methods, each of which stores one value through a private setter and returns the same
 * instance. Lombok adds getters, equals, hashCode and toString over all fields.
 */
package com.pelvitia.sdk.aes.param;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok skips generating a setter when a method with that name already exists, so most fields
 * keep only their private setters; connectionType and OPEN_HEADER still get public Lombok setters.
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
public class ArrayConfig {

    /**
     * 市场方 主机地址
     */
    private String MPUBLICURL = "";
    /**
     * APP KEY
     */
    private String APPKEY = "";
    /**
     * 公钥
     */
    private String PUBLICKEY = "";
    /**
     * 密钥密码
     */
    private String KEYPWD = "";
    /**
     * 密钥地址
     */
    private String KEYPATH = "";
    /**
     * 密钥类型
     */
    private String TYPE = "";

    /**
     * 连接超时时间
     */
    private int CONNECT_TIMEOUT = 10000;
    /**
     * 请求超时时间
     */
    private int READ_TIMEOUT = 60000;

    /**
     * 证书路径
     */
    private String CAPATH = "";
    /**
     * 私钥
     */
    private String PRIVATEKEY = "";

    /**
     * Like the other text fields it starts as an empty string rather than null.
     */
    private String FILEURL = "";

    /**
     * http的连接方式
     */
    private String connectionType;

    /**
     * Starts as an empty mutable map; buildOPEN_HEADER stores the caller's map reference directly,
     * so later changes to that map show here.
     */
    private Map<String, String> OPEN_HEADER = new HashMap<>();

    /**
     * Null until buildKeyStoreFactory is called.
     */
    private KeyStoreFactory KEYSTOREFACTORY;


    /**
     * Leaves every field at its declared default.
     */
    public ArrayConfig() {

    }


    /**
     * Each build method returns this to allow chaining; for example, new
     * ArrayConfig().buildAppKey(k).buildReadTimeout(30000) keeps CONNECT_TIMEOUT at 10000.
     */
    public ArrayConfig buildMpublicUrl(String mpublicUrl) {
        this.setMPUBLICURL(mpublicUrl);
        return this;
    }

    public ArrayConfig buildAppKey(String appKey) {
        this.setAPPKEY(appKey);
        return this;
    }

    public ArrayConfig buildPublicKey(String publicKey) {
        this.setPUBLICKEY(publicKey);
        return this;
    }

    public ArrayConfig buildKeyPWD(String keyPWD) {
        this.setKEYPWD(keyPWD);
        return this;
    }

    public ArrayConfig buildKeyPath(String keyPath) {
        this.setKEYPATH(keyPath);
        return this;
    }

    public ArrayConfig buildType(String type) {
        this.setTYPE(type);
        return this;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public ArrayConfig buildConnectTimeout(int connectTimeout) {
        this.setCONNECT_TIMEOUT(connectTimeout);
        return this;
    }

    public ArrayConfig buildReadTimeout(int readTimeout) {
        this.setREAD_TIMEOUT(readTimeout);
        return this;
    }


    public ArrayConfig buildPrivateKey(String privateKey) {
        this.setPRIVATEKEY(privateKey);
        return this;
    }

    public ArrayConfig buildFileUrl(String fileUrl) {
        this.setFILEURL(fileUrl);
        return this;
    }

    public ArrayConfig buildConnectionType(String connectionType) {
        this.setConnectionType(connectionType);
        return this;
    }

    public ArrayConfig buildOPEN_HEADER(Map<String, String> OPEN_HEADER) {
        this.setOPEN_HEADER(OPEN_HEADER);
        return this;
    }

    public ArrayConfig buildKeyStoreFactory(KeyStoreFactory keyStoreFactory) {
        this.setKEYSTOREFACTORY(keyStoreFactory);
        return this;
    }


    /**
     * Private, so these fields change only through the build methods.
     */
    private void setMPUBLICURL(String MPUBLICURL) {
        this.MPUBLICURL = MPUBLICURL;
    }

    private void setAPPKEY(String APPKEY) {
        this.APPKEY = APPKEY;
    }

    private void setPUBLICKEY(String PUBLICKEY) {
        this.PUBLICKEY = PUBLICKEY;
    }

    private void setKEYPWD(String KEYPWD) {
        this.KEYPWD = KEYPWD;
    }

    private void setKEYPATH(String KEYPATH) {
        this.KEYPATH = KEYPATH;
    }

    private void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    private void setCONNECT_TIMEOUT(int CONNECT_TIMEOUT) {
        this.CONNECT_TIMEOUT = CONNECT_TIMEOUT;
    }

    private void setREAD_TIMEOUT(int READ_TIMEOUT) {
        this.READ_TIMEOUT = READ_TIMEOUT;
    }

    private void setCAPATH(String CAPATH) {
        this.CAPATH = CAPATH;
    }

    private void setPRIVATEKEY(String PRIVATEKEY) {
        this.PRIVATEKEY = PRIVATEKEY;
    }

    private void setFILEURL(String FILEURL) {
        this.FILEURL = FILEURL;
    }

    private void setKEYSTOREFACTORY(KeyStoreFactory KEYSTOREFACTORY) {
        this.KEYSTOREFACTORY = KEYSTOREFACTORY;
    }
}
