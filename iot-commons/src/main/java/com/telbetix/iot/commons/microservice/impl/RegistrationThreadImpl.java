/*
 * Keeps a microservice registered by calling the dispatcher's registerMicroservice in a loop on a
 * background thread and copying each outcome into the definition's ready flag. setMicroserviceDef
 * must be called before startRegistrationThread, and stopRegistrationThread ends the loop.
 */
package com.telbetix.iot.commons.microservice.impl;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.models.registration.RegistrationThread;

import javax.inject.Inject;

public class RegistrationThreadImpl implements RegistrationThread {

	@Inject
	protected IotMicroserviceOutputInterface outputDispatcher;

	@Inject
	protected LogService logService;

	private IotMicroserviceDef microserviceDef;

	/**
	 * Written by stop and read by the loop thread, hence volatile.
	 */
	private volatile boolean alive = true;

	private long timeout = 5000;

	private Thread registrationThread = null;
	
	/**
	 * The thread is built once here, so it can only be started once.
	 */
	public RegistrationThreadImpl() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				while (alive) {
					if (outputDispatcher.registerMicroservice(getMicroserviceDef())) {
						getMicroserviceDef().setReady(true);
						// A success re-registers after 60 s and a failure retries after 5 s. These
						// assignments overwrite any value set through setTimeout.
						timeout = 60000;
					}
					else {
						getMicroserviceDef().setReady(false);
						timeout = 5000;
					}
					
					try {
						// Checking alive under the monitor that stop notifies means a stop that
						// happens just before the wait is not missed.
						synchronized (RegistrationThreadImpl.this) {
							if (alive) {
								RegistrationThreadImpl.this.wait(timeout);
							}
						}
					} catch (InterruptedException e) {
						logService.logError(getMicroserviceDef().getUuid(), e);
					}
				}				
			}
		};
		registrationThread =  new Thread(run);
	}
	
	@Override
	public void setMicroserviceDef(IotMicroserviceDef microserviceDef) {
		this.microserviceDef = microserviceDef;
	}

	public IotMicroserviceDef getMicroserviceDef() {
		return microserviceDef;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public synchronized void stopRegistrationThread() {
		alive = false;
		notifyAll();
	}

	@Override
	public void startRegistrationThread() {
		if (getMicroserviceDef() != null) {
			registrationThread.start();
		}
		else {
			logService.logError("RegistrationThread", "Fatal error: cannot start a registration thread with null microserviceDef");
		}
	}
	
}
