package com.telbetix.service;

import javax.enterprise.util.AnnotationLiteral;

/**
 * Literal of {@link Service} for CDI lookups: with no name it selects the default service.
 */
public class ServiceAnnotationLiteral extends AnnotationLiteral<Service> implements Service {

	private static final long serialVersionUID = 1L;

	private final String value;

	public ServiceAnnotationLiteral() {
		this("");
	}

	public ServiceAnnotationLiteral(String value) {
		this.value = value;
	}

	@Override
	public String value() {
		return value;
	}
}
