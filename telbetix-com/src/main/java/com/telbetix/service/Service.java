package com.telbetix.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * CDI qualifier of a bean answering the FUNs of a service (the value is the FUN service name).
 * A bean with an empty value is the default service, used when no bean has the requested name.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
public @interface Service {

	// The empty default marks the default service, which the no-argument ServiceAnnotationLiteral
	// selects. Names are matched exactly, without trimming or case folding.
	String value() default "";
}
