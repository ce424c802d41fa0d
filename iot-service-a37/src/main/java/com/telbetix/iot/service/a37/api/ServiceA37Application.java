/*
 * JAX-RS application at the empty path, so resources sit directly under the deployment root.
 */
package com.telbetix.iot.service.a37.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class ServiceA37Application extends Application {

}
