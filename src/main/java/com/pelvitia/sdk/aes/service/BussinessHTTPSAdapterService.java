/*
 * Sends a JSON request body by HTTPS POST to a configured base address plus a relative path, and
 * returns the raw response bytes. Each post overload builds the full URL and opens the connection
 * (the first one can go through an HTTP proxy). It then lets addRequestHead set the method,
 * timeouts, SSL socket factory and SDK header fields, writes the body, reads the whole reply
 * through getResponse and only then checks the status. A non-200 status that gets past reading
 * leaves as SDKException HTTPCONN_ERROR, and any other exception leaves as POST_ERROR. The finally
 * block closes whichever streams were opened and disconnects.
 */
package com.pelvitia.sdk.aes.service;

import com.pelvitia.sdk.SDKRequestHead;
import com.pelvitia.sdk.aes.exception.SDKException;
import com.pelvitia.sdk.aes.exception.SDKExceptionEnums;
import com.pelvitia.sdk.aes.param.ConfigFile;
import com.pelvitia.sdk.aes.param.KeyStoreFactory;
import com.pelvitia.sdk.log.JavaInfo;
import com.pelvitia.sdk.log.Log;
import com.pelvitia.sdk.log.NbczLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import sun.net.www.protocol.https.Handler;

public class BussinessHTTPSAdapterService {
	
	private static Log log = NbczLogger.getLog(BussinessHTTPSAdapterService.class);
	
	/**
	 * Uses the global ConfigFile settings: the base address MPUBLICURL and, when ISPROXY equals
	 * "true" ignoring case, an HTTP proxy at PROXYIP:PROXYPORT. urlStr is the path after the base,
	 * so base B and path "p" give "B/p".
	 */
	public static byte[] post(String urlStr,byte[] reqJson,SDKRequestHead head)	throws Exception{
		
		if (log.isDebugEnabled()) {
			log.debug("url=[" + urlStr + "]");
			// new String(reqJson) decodes with the platform default charset, while the response
			// log uses UTF-8. Logging happens before urlStr is prefixed, so only the relative path
			// appears here; the error log in the catch shows the full address.
			log.debug("请求报文=[" + new String(reqJson) + "]");
		}
		
		urlStr = ConfigFile.MPUBLICURL + "/" + urlStr;

		HttpsURLConnection urlConnection = null;

		byte[] resultData = null;

		OutputStream outputStream = null;

		InputStream inputStream = null;

		try {
			// The handler from createHandler decides how the https URL is served; a null handler
			// makes URL use the JVM default for the protocol.
			URL url = new URL(null, urlStr, createHandler());
			if("true".equalsIgnoreCase(ConfigFile.ISPROXY)){
				// Integer.parseInt throws NumberFormatException for a non-numeric PROXYPORT, and
				// the catch below turns that into POST_ERROR.
				Proxy proxy  = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ConfigFile.PROXYIP, Integer.parseInt(ConfigFile.PROXYPORT)));
				urlConnection = (HttpsURLConnection) url.openConnection(proxy);
			}else{
				urlConnection = (HttpsURLConnection) url.openConnection();
			}
			// Headers, method, timeouts and the socket factory are applied before connect(),
			// because the connection rejects most of these settings once it is connected.
			addRequestHead(urlStr, head, urlConnection);
			urlConnection.connect();

			outputStream = urlConnection.getOutputStream();

			outputStream.write(reqJson);

			outputStream.flush();

			// getResponseCode sends the request if that has not happened yet and reads the status
			// line.
			int code = urlConnection.getResponseCode();
			
			// The reply is read before the status test. getInputStream throws IOException for
			// status 400 and above, so such replies end as POST_ERROR, and only non-200 codes
			// below 400, such as 204, reach the HTTPCONN_ERROR branch.
			inputStream = urlConnection.getInputStream();
			resultData=getResponse(inputStream);

			if (HttpsURLConnection.HTTP_OK != code) {
				if (log.isErrorEnabled()) {
					log.error("HTTP 响应异常 ,ResponseCode=[" + code + "]");
				}
				throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
			}
			
			if (log.isDebugEnabled()) {
				log.debug("响应报文=[" + new String(resultData,"UTF-8") + "]");
			}

		} catch (Exception e) {
			// The SDKException from the status check is rethrown unchanged, so it is not rewrapped
			// as POST_ERROR. For every other exception the cause is only logged and is not
			// attached to the new SDKException.
			if (e instanceof SDKException) {
				throw e;
			}

			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + urlStr + "]", e);
			}
			throw new SDKException(SDKExceptionEnums.POST_ERROR);

		} finally {
			// Each close has its own try, so a failure closing the output stream does not skip
			// closing the input stream or disconnecting.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					
					if (log.isErrorEnabled()) {
						log.error("关闭输出流异常", e);
					}
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

					if (log.isErrorEnabled()) {
						log.error("关闭输入流异常", e);
					}
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return resultData;
	}

	/**
	 * Per-application variant: the base address comes from the ConfigFile.configMap entry for
	 * appkey, and no proxy is used. The lookup runs before the try, so an appkey without an entry
	 * fails with NullPointerException instead of an SDKException.
	 */
	public static byte[] post(String appkey,String urlStr,byte[] reqJson,SDKRequestHead head)	throws Exception{
		
		if (log.isDebugEnabled()) {
			log.debug("url=[" + urlStr + "]");
			log.debug("请求报文=[" + new String(reqJson) + "]");
		}
		
		urlStr = ConfigFile.configMap.get(appkey).getMPUBLICURL() + "/" + urlStr;

		HttpsURLConnection urlConnection = null;

		byte[] resultData = null;

		OutputStream outputStream = null;

		InputStream inputStream = null;
		
		try {
			URL url = new URL(null, urlStr, createHandler());
			urlConnection = (HttpsURLConnection) url.openConnection();
			
			addRequestHead(urlStr, head, urlConnection);
			urlConnection.connect();

			outputStream = urlConnection.getOutputStream();

			outputStream.write(reqJson);

			outputStream.flush();

			int code = urlConnection.getResponseCode();
			
			inputStream = urlConnection.getInputStream();
			resultData=getResponse(inputStream);

			if (HttpsURLConnection.HTTP_OK != code) {
				if (log.isErrorEnabled()) {
					log.error("HTTP 响应异常 ,ResponseCode=[" + code + "]");
				}
				throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
			}
			
			if (log.isDebugEnabled()) {
				log.debug("响应报文=[" + new String(resultData,"UTF-8") + "]");
			}

		} catch (Exception e) {
			if (e instanceof SDKException) {
				throw e;
			}

			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + urlStr + "]", e);
			}
			throw new SDKException(SDKExceptionEnums.POST_ERROR);

		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					
					if (log.isErrorEnabled()) {
						log.error("关闭输出流异常", e);
					}
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

					if (log.isErrorEnabled()) {
						log.error("关闭输入流异常", e);
					}
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return resultData;
	}
	
	/**
	 * Same as the appkey overload, but it forwards the caller-supplied header entries to the
	 * addRequestHead variant that adds them ahead of the SDK fields.
	 */
	public static byte[] post(String appkey,String urlStr,byte[] reqJson,SDKRequestHead head,Map<String, String> header)	throws Exception{
		
		if (log.isDebugEnabled()) {
			log.debug("url=[" + urlStr + "]");
			log.debug("请求报文=[" + new String(reqJson) + "]");
		}
		
		urlStr = ConfigFile.configMap.get(appkey).getMPUBLICURL() + "/" + urlStr;

		HttpsURLConnection urlConnection = null;

		byte[] resultData = null;

		OutputStream outputStream = null;

		InputStream inputStream = null;
		
		try {
			URL url = new URL(null, urlStr, createHandler());
			urlConnection = (HttpsURLConnection) url.openConnection();
			
			addRequestHead(urlStr, head, urlConnection, header);
			urlConnection.connect();

			outputStream = urlConnection.getOutputStream();

			outputStream.write(reqJson);

			outputStream.flush();

			int code = urlConnection.getResponseCode();
			
			inputStream = urlConnection.getInputStream();
			resultData=getResponse(inputStream);

			if (HttpsURLConnection.HTTP_OK != code) {
				if (log.isErrorEnabled()) {
					log.error("HTTP 响应异常 ,ResponseCode=[" + code + "]");
				}
				throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
			}
			
			if (log.isDebugEnabled()) {
				log.debug("响应报文=[" + new String(resultData,"UTF-8") + "]");
			}

		} catch (Exception e) {
			if (e instanceof SDKException) {
				throw e;
			}

			if (log.isErrorEnabled()) {
				log.error("通讯模块异常,通讯地址=[" + urlStr + "]", e);
			}
			throw new SDKException(SDKExceptionEnums.POST_ERROR);

		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					
					if (log.isErrorEnabled()) {
						log.error("关闭输出流异常", e);
					}
				}

			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

					if (log.isErrorEnabled()) {
						log.error("关闭输入流异常", e);
					}
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return resultData;
	}
	

	/**
	 * Prepares a POST with output and input enabled and caching off. Both timeouts come from the
	 * configMap entry keyed by head's APP_Key, not by any appkey argument, so that key must be
	 * present there. It then adds SDK fields from head plus URI (the full address) and
	 * Content-Type, and installs the socket factory of KeyStoreFactory's SSL context.
	 */
	private static void addRequestHead(String urlStr, SDKRequestHead head,
			HttpsURLConnection mConnection) throws Exception{

		mConnection.setDoOutput(true);

		mConnection.setDoInput(true);

		mConnection.setConnectTimeout(ConfigFile.configMap.get(head.getAPP_Key()).getCONNECT_TIMEOUT());

		mConnection.setReadTimeout(ConfigFile.configMap.get(head.getAPP_Key()).getREAD_TIMEOUT());
		
		mConnection.setRequestMethod("POST");

		mConnection.setUseCaches(false);
    	
    	mConnection.addRequestProperty("APP_Key", head.getAPP_Key());	
		mConnection.addRequestProperty("IP_Adr", head.getIP_Adr());
		mConnection.addRequestProperty("MAC_Adr", head.getMAC_Adr());
		mConnection.addRequestProperty("Txn_ModDsc", head.getTxn_ModDsc());
		mConnection.addRequestProperty("URI", urlStr);
		mConnection.addRequestProperty("Content-Type", "application/json");

		mConnection.setSSLSocketFactory(KeyStoreFactory.getInstance().getSslcontext().getSocketFactory());

		
		// APP_Token and connection_type are sent only when they are non-null and non-empty.
		// setRequestProperty replaces any earlier APP_Token value instead of adding a second one.
		if(null != head.getAPP_Token() && !"".equals(head.getAPP_Token())){
		
			mConnection.setRequestProperty("APP_Token", head.getAPP_Token());
		
		}
		if(null != head.getConnection_type() && !"".equals(head.getConnection_type())){
		 
			mConnection.addRequestProperty("connection_type", head.getConnection_type());
		
		}
		
		
	}
	
	/**
	 * Caller headers are added first and the fixed SDK fields are appended afterwards with
	 * addRequestProperty, so a caller key with the same name keeps both values. The exception is
	 * APP_Token, which setRequestProperty overwrites.
	 */
	private static void addRequestHead(String urlStr, SDKRequestHead head,
			HttpsURLConnection mConnection,Map<String, String> header) throws Exception{

		mConnection.setDoOutput(true);

		mConnection.setDoInput(true);

		mConnection.setConnectTimeout(ConfigFile.configMap.get(head.getAPP_Key()).getCONNECT_TIMEOUT());

		mConnection.setReadTimeout(ConfigFile.configMap.get(head.getAPP_Key()).getREAD_TIMEOUT());
		
		mConnection.setRequestMethod("POST");

		mConnection.setUseCaches(false);
		
		// An empty map adds nothing; the order of the added headers follows the iteration order of
		// the map passed in.
		if(header.size()>0) {
			for (String key : header.keySet()) {
				mConnection.addRequestProperty(key, header.get(key));
			}
		}
		
    	mConnection.addRequestProperty("APP_Key", head.getAPP_Key());	
		mConnection.addRequestProperty("IP_Adr", head.getIP_Adr());
		mConnection.addRequestProperty("MAC_Adr", head.getMAC_Adr());
		mConnection.addRequestProperty("Txn_ModDsc", head.getTxn_ModDsc());
		mConnection.addRequestProperty("URI", urlStr);
		mConnection.addRequestProperty("Content-Type", "application/json");

		mConnection.setSSLSocketFactory(KeyStoreFactory.getInstance().getSslcontext().getSocketFactory());

		
		if(null != head.getAPP_Token() && !"".equals(head.getAPP_Token())){
		
			mConnection.setRequestProperty("APP_Token", head.getAPP_Token());
		
		}
		if(null != head.getConnection_type() && !"".equals(head.getConnection_type())){
		 
			mConnection.addRequestProperty("connection_type", head.getConnection_type());
		
		}
		
		
	}
	
	
	/**
	 * Copies the stream to memory in 1024-byte chunks until the end of the stream; for example, a
	 * 2500-byte body is written as 1024, 1024 and 452 bytes.
	 */
	private static byte[] getResponse(InputStream input) throws IOException {
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();																					

		int bytesRead = 0;
		byte[] buffer = new byte[1024];
		// With a non-empty buffer, read blocks until it returns at least one byte or -1, so the >
		// 0 test ends the loop only at the end of the stream.
		while ((bytesRead = input.read(buffer)) > 0) {
			outputBuffer.write(buffer, 0, bytesRead);

		}
		return outputBuffer.toByteArray();
	}
	
	
	/**
	 * Java版本不低于 HTTP_JAVA_MINEST_VERSION 时返回null 即使用默认的handler
	 * 否则返回 sun.net.www.protocol.https.Handler
	 */
	public static URLStreamHandler createHandler() {
		JavaInfo javaInfo = JavaInfo.getInstance();
		// Below the threshold a new Handler is created on every call; the null branch lets URL
		// pick the handler registered for the protocol.
		if(javaInfo.isJavaVersionAtLeast(JavaInfo.HTTP_JAVA_MINEST_VERSION)) {
			return null;
		}else {
			return new Handler();
		}
	}

	
	
}
