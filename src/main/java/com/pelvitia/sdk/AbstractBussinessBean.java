package com.pelvitia.sdk;

/**
 * Base of a caller's business bean. Its head is never null: PackHeadService fills it in place.
 */
public abstract class AbstractBussinessBean {

	/**
	 * Final, so the head packed for a bean stays the one it returns.
	 */
	private final SDKRequestHead requestHead = new SDKRequestHead();

	public SDKRequestHead getRequestHead() {
		return requestHead;
	}
}
