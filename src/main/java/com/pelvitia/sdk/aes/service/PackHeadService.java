/*
 * Fills an SDKRequestHead with the fields sent with each request: application key, token, a
 * 16-byte random value, local MAC and IP address, a fixed client tag and SDK version, an empty
 * signature, request date and time, a random UUID as journal number, merchant names and connection
 * type. The bean variants modify the head held by the bean, or start a fresh head when the bean is
 * null. The JSON variants always start fresh and copy only API_VNo and PD_VNo from the request's
 * "Head" object. The appkey variants differ only in where APP_Key comes from; the merchant fields
 * still come from the global ConfigFile values.
 */
package com.pelvitia.sdk.aes.service;

import com.pelvitia.sdk.AbstractBussinessBean;
import com.pelvitia.sdk.SDKRequestHead;
import com.pelvitia.sdk.aes.param.ConfigFile;
import com.pelvitia.sdk.aes.utils.DateUtil;
import com.pelvitia.sdk.aes.utils.JsonUtils;
import com.pelvitia.sdk.aes.utils.LocalAddressUtil;
import com.pelvitia.sdk.aes.utils.RandomKey;
import com.pelvitia.sdk.json.JsonHelper;
import com.pelvitia.sdk.json.JsonHelperFactory;

import java.util.Map;
import java.util.UUID;

public class PackHeadService {

	/**
	 * When a bean is given, the returned head is the bean's own object, so the bean sees every
	 * change. BussinessHTTPSAdapterService.addRequestHead later uses its APP_Key as the configMap
	 * key for the timeouts.
	 */
	public static SDKRequestHead packReqHeadByBean(AbstractBussinessBean bean,String token) throws Exception{

		SDKRequestHead head = null;
		if (null == bean) {
			head = new SDKRequestHead();
		} else {
			head = bean.getRequestHead();
		}
		
	    head.setAPP_Key(ConfigFile.APPKEY);
		// A new random value and a new UUID journal number are drawn on every call, so repeated
		// calls on the same bean replace the earlier ones.
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());
		head.setIP_Adr(LocalAddressUtil.getIpAddress());
		head.setTxn_ModDsc("java");
		head.setSDK_VNo("2.2.250515");
		head.setSDK_Sgn("");
		String[] date = DateUtil.getDateTime();
		head.setRqs_Dt(date[0]);
		head.setRqs_Tm(date[1]);
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());
		head.setMer_Name(ConfigFile.MERNAME);
		head.setSub_Mer_Name(ConfigFile.SUBMERNAME);
		head.setSub_Mer_ID(ConfigFile.SUBMERID);
		head.setConnection_type(ConfigFile.CONNECTION_TYPE);
		
		return head;

	}
	
	
	public static SDKRequestHead packReqHeadByJson(String productID,String json,String token) throws Exception{

		JsonHelper jsonHelper = JsonHelperFactory.getInstance().getJsonHelper();
		
		// The body is parsed into a generic map so the "Head" entry can be serialized again and
		// reparsed as a string map. A null headMap skips the version fields and leaves them unset.
		Map<String, Object> reqMap = jsonHelper.getMapObj(json, Object.class);
		
		SDKRequestHead head = new SDKRequestHead();
		
		String headStr = jsonHelper.toJSONString(reqMap.get("Head"));
		
		Map<String, String> headMap = JsonUtils.getMapObj(headStr);
		
		if(null != headMap){
			
			head.setAPI_VNo(headMap.get("API_VNo"));
			
			head.setPD_VNo(headMap.get("PD_VNo"));
			
		}
		
		head.setAPP_Key(ConfigFile.APPKEY);
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());
		head.setIP_Adr(LocalAddressUtil.getIpAddress());
		head.setTxn_ModDsc("java");
		head.setSDK_VNo("2.2.250515");
		head.setSDK_Sgn("");
		String[] date = DateUtil.getDateTime();
		head.setRqs_Dt(date[0]);
		head.setRqs_Tm(date[1]);
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());
		head.setMer_Name(ConfigFile.MERNAME);
		head.setSub_Mer_Name(ConfigFile.SUBMERNAME);
		head.setSub_Mer_ID(ConfigFile.SUBMERID);
		head.setConnection_type(ConfigFile.CONNECTION_TYPE);
		
		return head;

	}
	
	public static SDKRequestHead packReqHeadByBean(String appkey,AbstractBussinessBean bean,String token) throws Exception{

		SDKRequestHead head = null;
		if (null == bean) {
			head = new SDKRequestHead();
		} else {
			head = bean.getRequestHead();
		}
		
	    // APP_Key is read from the configMap entry for appkey, so an appkey without an entry
	    // throws NullPointerException here.
	    head.setAPP_Key(ConfigFile.configMap.get(appkey).getAPPKEY());
		head.setConnection_type(ConfigFile.CONNECTION_TYPE);
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());
		head.setIP_Adr(LocalAddressUtil.getIpAddress());
		head.setTxn_ModDsc("java");
		head.setSDK_VNo("2.2.250515");
		head.setSDK_Sgn("");
		String[] date = DateUtil.getDateTime();
		head.setRqs_Dt(date[0]);
		head.setRqs_Tm(date[1]);
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());
		head.setMer_Name(ConfigFile.MERNAME);
		head.setSub_Mer_Name(ConfigFile.SUBMERNAME);
		head.setSub_Mer_ID(ConfigFile.SUBMERID);
		
		return head;

	}
	
	public static SDKRequestHead packReqHeadByJson(String appkey,String productID,String json,String token) throws Exception{

		JsonHelper jsonHelper = JsonHelperFactory.getInstance().getJsonHelper();
		
		Map<String, Object> reqMap = jsonHelper.getMapObj(json, Object.class);
		
		SDKRequestHead head = new SDKRequestHead();
		
		String headStr = jsonHelper.toJSONString(reqMap.get("Head"));
		
		Map<String, String> headMap = JsonUtils.getMapObj(headStr);
		
		if(null != headMap){
			
			head.setAPI_VNo(headMap.get("API_VNo"));
			
			head.setPD_VNo(headMap.get("PD_VNo"));
			
		}
		
		// Here the appkey argument itself becomes APP_Key, unlike the appkey bean variant, which
		// reads APPKEY from the configMap entry.
		head.setAPP_Key(appkey);
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());
		head.setIP_Adr(LocalAddressUtil.getIpAddress());
		head.setTxn_ModDsc("java");
		head.setSDK_VNo("2.2.250515");
		head.setSDK_Sgn("");
		String[] date = DateUtil.getDateTime();
		head.setRqs_Dt(date[0]);
		head.setRqs_Tm(date[1]);
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());
		head.setMer_Name(ConfigFile.MERNAME);
		head.setSub_Mer_Name(ConfigFile.SUBMERNAME);
		head.setSub_Mer_ID(ConfigFile.SUBMERID);
		head.setConnection_type(ConfigFile.CONNECTION_TYPE);
		
		return head;

	}
	
}
