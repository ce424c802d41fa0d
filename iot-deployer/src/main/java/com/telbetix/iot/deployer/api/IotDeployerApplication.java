/*
 * Activates JAX-RS for the deployer; since getClasses is not overridden, the container discovers
 * resources by scanning.
 */
package com.telbetix.iot.deployer.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotDeployerApplication extends Application {

}
