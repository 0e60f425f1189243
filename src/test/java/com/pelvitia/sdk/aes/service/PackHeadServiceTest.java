/*
 * Checks how PackHeadService fills heads from ConfigFile. Bean heads take the global APPKEY, or
 * the app key inside the configMap entry named by the given key, along with the token, the
 * merchant name, a 16-character random number, an 8-character date and an IP address. JSON heads
 * take API_VNo and PD_VNo from the JSON's Head object.
 */
package com.pelvitia.sdk.aes.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pelvitia.sdk.AbstractBussinessBean;
import com.pelvitia.sdk.SDKRequestHead;
import com.pelvitia.sdk.aes.param.ArrayConfig;
import com.pelvitia.sdk.aes.param.ConfigFile;

import org.junit.Before;
import org.junit.Test;

public class PackHeadServiceTest {

	static class OrderBean extends AbstractBussinessBean {
	}

	@Before
	public void configure() {
		ConfigFile.APPKEY = "global-key";
		ConfigFile.MERNAME = "mer";
		ConfigFile.configMap.put("app1", new ArrayConfig().buildAppKey("mapped-key"));
	}

	@Test
	public void packReqHeadByBeanFillsTheBeansOwnHead() throws Exception {
		OrderBean bean = new OrderBean();
		SDKRequestHead head = PackHeadService.packReqHeadByBean(bean, "tok");
		// assertSame shows the head is the bean's own object filled in place, not a copy.
		assertSame(bean.getRequestHead(), head);
		assertEquals("global-key", head.getAPP_Key());
		assertEquals("tok", head.getAPP_Token());
		assertEquals("mer", head.getMer_Name());
		assertEquals(16, head.getRndm_Num().length());
		assertEquals(8, head.getRqs_Dt().length());
		assertNotNull(head.getIP_Adr());

		SDKRequestHead keyed = PackHeadService.packReqHeadByBean("app1", new OrderBean(), null);
		assertEquals("mapped-key", keyed.getAPP_Key());
		// Two packed heads get different journal numbers.
		assertNotEquals(head.getRqs_Jrnl_No(), keyed.getRqs_Jrnl_No());
	}

	@Test
	public void packReqHeadByJsonTakesTheVersionsFromHead() throws Exception {
		String json = "{\"Head\":{\"API_VNo\":\"1.0.1\",\"PD_VNo\":\"2\"},\"Data\":{\"amt\":1}}";
		SDKRequestHead head = PackHeadService.packReqHeadByJson("PD1", json, "tok");
		assertEquals("1.0.1", head.getAPI_VNo());
		assertEquals("2", head.getPD_VNo());
		assertEquals("global-key", head.getAPP_Key());

		// With no Head object both versions stay null, and a keyed JSON head's APP_Key is the
		// passed key "app1" itself, unlike the bean form's "mapped-key".
		SDKRequestHead keyed = PackHeadService.packReqHeadByJson("app1", "PD1", "{\"Data\":{}}", null);
		assertNull(keyed.getAPI_VNo());
		assertNull(keyed.getPD_VNo());
		assertEquals("app1", keyed.getAPP_Key());
	}
}
