/*
 * Periodically turns the gateway's traffic counters into one statistics entry per tick. It uses an
 * EJB interval timer that is created and cancelled the same way as the ping timer, but from
 * statisticsdelay and statisticssleep.
 */
package com.telbetix.iot.gateway.manager;

import com.telbetix.iot.gateway.service.GatewayService;

import java.sql.Timestamp;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.inject.Inject;

@Singleton
public class StatisticsMicroservicesThread {

	@Inject
	GatewayService service;

	@Resource
	SessionContext context;

	private Timer timer;

	public void init() {
		timer = context.getTimerService().createTimer(
				Long.parseLong((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.statisticsdelay")),
				Long.parseLong((String) service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.statisticssleep")),
				"StatisticsMicroservicesThread_Timeout");
	}

	public void destroy() {
		for (Timer t : context.getTimerService().getTimers()) {
			if (t.equals(timer)) {
				t.cancel();
			}
		}
	}

	@Timeout
	private void execute(Timer timer) {
		long consumed = service.getConsumed(true);
		long outgoing = service.getOutgoing(true);
		long queueCount = service.getQueueCount();
		long incoming = service.clearIncomingEvent();
		long error = service.clearErrorEvent();
		// An entry is added only when incoming, outgoing or consumed is positive. Errors alone add
		// nothing: for example, incoming 0, consumed 0, outgoing 0 and error 3 produce no entry.
		if (incoming > 0 || outgoing > 0 || consumed > 0) {
			long as400Time = service.getCounterAS(true);
			Timestamp timestamp = service.getTime();
			service.addStatisticsMap(timestamp.toString(), incoming, consumed, outgoing, error, as400Time,
					queueCount);
		}
		// The queue count is cleared and getNewTime is called on every tick, whether or not an
		// entry was added.
		service.clearQueueCount();
		service.getNewTime();
	}
}
