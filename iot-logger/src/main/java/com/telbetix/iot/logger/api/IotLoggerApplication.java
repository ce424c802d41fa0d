/*
 * Activates JAX-RS for the logger; since getClasses is not overridden, the container discovers
 * resources by scanning.
 */
package com.telbetix.iot.logger.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotLoggerApplication extends Application {

}
