/*
 * Declares the config manager's application-scoped JAX-RS application, served from an empty
 * application path.
 */
package com.telbetix.iot.config.manager.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotConfigManagerApplication extends Application {

}
