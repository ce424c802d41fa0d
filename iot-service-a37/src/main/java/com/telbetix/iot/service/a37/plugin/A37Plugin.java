/*
 * Runtime CDI qualifier that marks the connector plugin bean the A37 wrapper prefers.
 */
package com.telbetix.iot.service.a37.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface A37Plugin {

}
