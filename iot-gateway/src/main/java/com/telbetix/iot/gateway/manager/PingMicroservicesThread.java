/*
 * Periodically marks each registered microservice active or inactive, driven by an EJB interval
 * timer. init creates the timer from the gateway's configured delay and interval. Each tick walks
 * the shared registry and pings every entry except the gateway itself, and destroy cancels that
 * timer.
 */
package com.telbetix.iot.gateway.manager;

import com.telbetix.iot.gateway.service.GatewayService;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;

import java.util.Iterator;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.inject.Inject;

@Singleton
public class PingMicroservicesThread {

	@Inject
	MicroserviceManager microserviceManager;

	@Inject
	GatewayService gatewayService;

	@Resource
	SessionContext context;

	private Timer timer;

	public void init() {
		// iotMicroservice.pingdelay and iotMicroservice.pingsleep must both be present as numeric
		// strings in milliseconds. Otherwise Long.parseLong throws NumberFormatException and init
		// fails.
		timer = context.getTimerService().createTimer(
				Long.parseLong((String) gatewayService.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.pingdelay")),
				Long.parseLong((String) gatewayService.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.pingsleep")),
				"PingMicroservicesThread_Timeout");
	}

	public void destroy() {
		// Only the timer created by init is cancelled, found by equality among this bean's timers.
		for (Timer t : context.getTimerService().getTimers()) {
			if (t.equals(timer)) {
				t.cancel();
			}
		}
	}

	@Timeout
	private void execute(Timer timer) {
		boolean pingResult;
		Iterator<String> keyIterator = microserviceManager.getMicroservicesMap().keySet().iterator();
		IotMicroserviceDef iotMicroserviceDef = null;
		while (keyIterator.hasNext()) {
			iotMicroserviceDef = microserviceManager.getMicroservicesMap().get(keyIterator.next());
			// removed from the registry meanwhile
			if (iotMicroserviceDef == null) {
				continue;
			}
			pingResult = false;
			// the gateway itself is always considered active
			if (iotMicroserviceDef.getUuid().equalsIgnoreCase(gatewayService.getMicroserviceDefinition().getUuid())) {
				pingResult = true;
			} else {
				// The boolean result alone sets the flag, so one failed ping marks a service
				// inactive until a later tick succeeds.
				pingResult = gatewayService.pingService(iotMicroserviceDef.getUuid());
			}
			if (pingResult) {
				iotMicroserviceDef.setActive(true);
			} else {
				iotMicroserviceDef.setActive(false);
			}
		}
	}
}
