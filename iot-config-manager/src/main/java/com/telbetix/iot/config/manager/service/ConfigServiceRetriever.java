/*
 * Runs ConfigManager.writeConfiguration on a repeating EJB timer, which init starts and destroy
 * cancels.
 */
package com.telbetix.iot.config.manager.service;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

@Singleton
public class ConfigServiceRetriever {

	@Inject
	ConfigService service;

	@Inject
	private ConfigManager manager;

    @Resource
    SessionContext context;	
	
	private Timer timer;

    @Inject
    Config config;	
	
	public void init() {
        // The timer waits iotMicroservice.delay milliseconds, then repeats every
        // iotMicroservice.sleep milliseconds. Both must be numeric strings in the definition's
        // other values, or parsing throws NumberFormatException.
        timer = context.getTimerService().createTimer(Long.parseLong((String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.delay")), Long.parseLong((String)service.getMicroserviceDefinition().getOtherValues().get("iotMicroservice.sleep")), "ConfigServiceRetriecver_Timeout");
    }

    public void destroy() {
        for (Timer t : context.getTimerService().getTimers()) {
            // Timers are matched by their info string; before init, timer is null and nothing is
            // cancelled.
            if (timer != null && t.getInfo().equals(timer.getInfo())) {
                t.cancel();
            }
        }		
    }
    
    @Timeout
    private void writeConfiguration(Timer timer) {
    	manager.writeConfiguration();
    }
    
}
