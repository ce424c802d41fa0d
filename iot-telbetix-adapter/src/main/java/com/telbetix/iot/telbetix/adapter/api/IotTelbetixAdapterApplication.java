/*
 * JAX-RS application at the empty path, so the adapter's resources sit directly under the
 * deployment root.
 */
package com.telbetix.iot.telbetix.adapter.api;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationScoped
@ApplicationPath("")
public class IotTelbetixAdapterApplication extends Application {

}
