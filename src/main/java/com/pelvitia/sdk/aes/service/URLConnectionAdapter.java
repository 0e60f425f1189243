/*
 * Wraps one URL connection and forwards each call to either an HttpURLConnection or an
 * HttpsURLConnection, chosen once at construction by whether the address starts with "https". Only
 * the field for the chosen kind is set, and isHttps selects that field in every forwarding method.
 */
package com.pelvitia.sdk.aes.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class URLConnectionAdapter {
	
	private boolean isHttps = false;
	
	private HttpURLConnection httpURLConnection;
	private HttpsURLConnection httpsURLConnection;

	/**
	 * Opens the connection itself, using the createHandler of the service that matches the scheme.
	 * openConnection does not connect yet, so settings can still be applied through this adapter.
	 */
	public URLConnectionAdapter(String urlStr) throws IOException{
		if(urlStr.startsWith("https")){
			isHttps = true;
			URL url = new URL(null, urlStr, BussinessHTTPSAdapterService.createHandler());
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
		}else{
			URL url = new URL(null, urlStr, BussinessHTTPAdapterService.createHandler());
			httpURLConnection = (HttpURLConnection) url.openConnection();
		}
	}
	
	
	/**
	 * Wraps a connection the caller already opened. An "https" urlStr needs an HttpsURLConnection
	 * and any other urlStr needs an HttpURLConnection, or the cast throws ClassCastException.
	 */
	public URLConnectionAdapter(String urlStr,URLConnection urlConnection){
		if(urlStr.startsWith("https")){
			isHttps = true;
			httpsURLConnection = (HttpsURLConnection) urlConnection;
		}else{
			httpURLConnection = (HttpURLConnection) urlConnection;
		}
	}
	
	/**
	 * Returns the wrapped connection for the calls the adapter does not forward, such as
	 * getOutputStream.
	 */
	public URLConnection getUrlConnection(){
		if(isHttps){
			return httpsURLConnection;
		}else{
			return httpURLConnection;
		}
	}

	public void setRequestMethod(String method) throws ProtocolException {
		if(isHttps){
			httpsURLConnection.setRequestMethod(method);
		}else{
			httpURLConnection.setRequestMethod(method);
		}
	}


	public void addRequestProperty(String key, String value) {
		if(isHttps){
			httpsURLConnection.addRequestProperty(key,value);
		}else{
			httpURLConnection.addRequestProperty(key,value);
		}
	}


	public void setDoOutput(boolean dooutput) {
		if(isHttps){
			httpsURLConnection.setDoOutput(dooutput);
		}else{
			httpURLConnection.setDoOutput(dooutput);
		}
	}


	public void setDoInput(boolean doinput) {
		if(isHttps){
			httpsURLConnection.setDoInput(doinput);
		}else{
			httpURLConnection.setDoInput(doinput);
		}
	}


	public void setConnectTimeout(int timeout) {
		if(isHttps){
			httpsURLConnection.setConnectTimeout(timeout);
		}else{
			httpURLConnection.setConnectTimeout(timeout);
		}
	}


	public void setReadTimeout(int timeout) {
		if(isHttps){
			httpsURLConnection.setReadTimeout(timeout);
		}else{
			httpURLConnection.setReadTimeout(timeout);
		}
	}


	public void setUseCaches(boolean usecaches) {
		if(isHttps){
			httpsURLConnection.setUseCaches(usecaches);
		}else{
			httpURLConnection.setUseCaches(usecaches);
		}
	}


	public void disconnect() {
		if(isHttps){
			httpsURLConnection.disconnect();
		}else{
			httpURLConnection.disconnect();
		}
	}


	/**
	 * getResponseCode sends the request if it has not been sent yet, and returns -1 when the reply
	 * is not valid HTTP.
	 */
	public int getResponseCode() throws IOException {
		if(isHttps){
			return httpsURLConnection.getResponseCode();
		}else{
			return httpURLConnection.getResponseCode();
		}
	}


	public InputStream getInputStream() throws IOException {
		if(isHttps){
			return httpsURLConnection.getInputStream();
		}else{
			return httpURLConnection.getInputStream();
		}
	}
	
	
}
