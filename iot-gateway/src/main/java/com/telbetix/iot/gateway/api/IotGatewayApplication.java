/*
 * Activates JAX-RS at the application root, so resource paths such as api start there.
 */
package com.telbetix.iot.gateway.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotGatewayApplication extends Application {

}
