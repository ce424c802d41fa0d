/*
 * Declares the dispatcher's application-scoped JAX-RS application, served from an empty
 * application path.
 */
package com.telbetix.iot.a37.dispatcher.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotA37DispatcherApplication extends Application {

}
