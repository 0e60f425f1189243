/*
 * Sets the SDK's global settings and a per-app-key entry from the gateway base URL given as the
 * only argument, then builds two request heads: one from a JSON request and one from a bean. It
 * posts the same body three ways and prints each reply as UTF-8 text. The settings must be in
 * place before the heads are packed and the posts made, since both steps read them from
 * ConfigFile.
 */
import com.pelvitia.sdk.AbstractBussinessBean;
import com.pelvitia.sdk.SDKRequestHead;
import com.pelvitia.sdk.aes.param.ArrayConfig;
import com.pelvitia.sdk.aes.param.ConfigFile;
import com.pelvitia.sdk.aes.service.BussinessHTTPSAdapterService;
import com.pelvitia.sdk.aes.service.PackHeadService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Calls the open platform as an SDK caller does. Usage: Example <gateway base URL>; example/run.sh
 * runs it from the packaged jar against the gateway stand-in in stubs/.
 */
public class Example {

	/**
	 * AbstractBussinessBean is abstract, so an empty concrete subclass is enough to get a bean
	 * whose own head packReqHeadByBean fills.
	 */
	static class OrderQueryBean extends AbstractBussinessBean {
	}

	/**
	 * Without an argument, args[0] throws ArrayIndexOutOfBoundsException before any setting is
	 * made or request sent.
	 */
	public static void main(String[] args) throws Exception {
		ConfigFile.MPUBLICURL = args[0];
		ConfigFile.APPKEY = "demo-app";
		ConfigFile.MERNAME = "Demo Merchant";
		ConfigFile.SUBMERNAME = "Demo Shop";
		ConfigFile.SUBMERID = "S0001";
		// Both heads end up with APP_Key "demo-app" (the global APPKEY for the JSON head, this
		// entry's app key for the bean head), so these 5000 ms connect and 10000 ms read timeouts
		// serve all three posts.
		ConfigFile.configMap.put("demo-app", new ArrayConfig().buildMpublicUrl(args[0]).buildAppKey("demo-app")
				.buildConnectTimeout(5000).buildReadTimeout(10000));

		// packReqHeadByJson copies API_VNo and PD_VNo from the Head object into the head.
		String request = "{\"Head\":{\"API_VNo\":\"1.0.0\",\"PD_VNo\":\"1\"},\"Data\":{\"orderNo\":\"A1001\"}}";
		byte[] body = request.getBytes(StandardCharsets.UTF_8);
		// This form takes no app key, so the head's APP_Key is the global APPKEY.
		SDKRequestHead jsonHead = PackHeadService.packReqHeadByJson("PD0001", request, "demo-token");
		SDKRequestHead beanHead = PackHeadService.packReqHeadByBean("demo-app", new OrderQueryBean(), null);

		// With no app key the global base URL is used, and the path is joined to it with "/".
		print(BussinessHTTPSAdapterService.post("api/order/query", body, jsonHead));
		print(BussinessHTTPSAdapterService.post("demo-app", "api/order/query", body, beanHead));
		// The extra map is sent as HTTP headers alongside the ones taken from the head.
		print(BussinessHTTPSAdapterService.post("demo-app", "api/order/pay", body, beanHead,
				Collections.singletonMap("X-Request-Source", "example")));
	}

	private static void print(byte[] reply) {
		System.out.println("reply: " + new String(reply, StandardCharsets.UTF_8));
	}
}
