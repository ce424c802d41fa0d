/*
 * Pairs a resolved service bean with whether findService obtained it through the default-qualifier
 * fallback.
 */
package com.telbetix.service;

public class TelbetixService {
	private final Object service;
	private final boolean isDefault;
	
	public TelbetixService(Object service, boolean isDefault) {
		super();
		this.service = service;
		this.isDefault = isDefault;
	}
	public Object getService() {
		return service;
	}
	public boolean isDefault() {
		return isDefault;
	}
	
	
}
