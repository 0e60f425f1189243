package com.pelvitia.sdk;

import lombok.Getter;
import lombok.Setter;

/**
 * The head sent with each request, filled by PackHeadService and sent as HTTP headers by
 * BussinessHTTPSAdapterService.
 */
@Getter
@Setter
public class SDKRequestHead {

	/**
	 * Lombok makes getters such as getAPP_Key from these names, and the tests read the headers by
	 * the same names.
	 */
	private String APP_Key;

	private String APP_Token;

	private String IP_Adr;

	private String MAC_Adr;

	private String Txn_ModDsc;

	private String Rndm_Num;

	private String SDK_VNo;

	private String SDK_Sgn;

	private String Rqs_Dt;

	private String Rqs_Tm;

	private String Rqs_Jrnl_No;

	private String Mer_Name;

	private String Sub_Mer_Name;

	private String Sub_Mer_ID;

	private String Connection_type;

	private String API_VNo;

	private String PD_VNo;
}
