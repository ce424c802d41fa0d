/*
 * Declares the adapter's application-scoped JAX-RS application, served from an empty application
 * path.
 */
package com.telbetix.iot.as400.adapter.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotAs400AdapterApplication extends Application {

}
