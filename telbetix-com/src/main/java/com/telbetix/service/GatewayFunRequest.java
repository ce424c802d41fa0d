/*
 * Event carrying one FUN answered by a service: the FUN text, its start and end instants, whether
 * the default service answered, and the result. All fields are final and set once in the
 * constructor.
 */
package com.telbetix.service;

import it.zenviro.transformer.TelbetixDataStructure;

import java.time.Instant;

/**
 * CDI event fired by the gateway after each FUN answered by a service.
 */
public class GatewayFunRequest {

	private final String fun;
	private final Instant start;
	private final Instant end;
	private final boolean defaultService;
	private final TelbetixDataStructure result;

	public GatewayFunRequest(String fun, Instant start, Instant end, boolean defaultService, TelbetixDataStructure result) {
		this.fun = fun;
		this.start = start;
		this.end = end;
		this.defaultService = defaultService;
		this.result = result;
	}

	public String getFun() {
		return fun;
	}

	public Instant getStart() {
		return start;
	}

	public Instant getEnd() {
		return end;
	}

	public boolean isDefaultService() {
		return defaultService;
	}

	public TelbetixDataStructure getResult() {
		return result;
	}

	@Override
	public String toString() {
		// The result structure is left out of the text, which shows only the FUN, the times and
		// the default flag.
		return "GatewayFunRequest [fun=" + fun + ", start=" + start + ", end=" + end + ", defaultService=" + defaultService + "]";
	}
}
