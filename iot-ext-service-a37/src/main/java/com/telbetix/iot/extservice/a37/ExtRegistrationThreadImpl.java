/*
 * Runs a background loop that registers the microservice definition through the output interface.
 * On success it marks the definition ready and waits 60 s before the next request, which acts as a
 * heartbeat. On failure it marks it not ready and retries after 5 s. The constructor only builds
 * the thread; startRegistrationThread starts it once a definition has been set.
 * stopRegistrationThread clears alive and notifies under this instance's monitor, which wakes a
 * pending wait so the loop exits without waiting out its timeout.
 */
package com.telbetix.iot.extservice.a37;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.models.registration.RegistrationThread;

import javax.inject.Inject;

public class ExtRegistrationThreadImpl implements RegistrationThread {

	@Inject
	protected IotMicroserviceOutputInterface outputDispatcher;

	@Inject
	protected LogService logService;

	private IotMicroserviceDef microserviceDef;

	/**
	 * volatile so that the loop thread sees a stop requested from another thread at its next while
	 * check.
	 */
	private volatile boolean alive = true;

	private long timeout = 5000;

	private Thread registrationThread = null;


	public ExtRegistrationThreadImpl() {

		Runnable run = new Runnable() {

			@Override
			public void run() {

				while (alive) {
					logService.logInfo(getMicroserviceDef().getUuid(), "Send registration request");

					if (outputDispatcher.registerMicroservice(getMicroserviceDef())) {
						logService.logInfo(getMicroserviceDef().getUuid(), "Registration done");
						getMicroserviceDef().setReady(true);

						timeout = 60000;// each 1 minute do a heartbeat request
					} else {
						logService.logInfo(getMicroserviceDef().getUuid(), "Registration failed");
						getMicroserviceDef().setReady(false);

						timeout = 5000;

					}

					try {

						// alive is checked again under the same monitor that
						// stopRegistrationThread holds. A stop is then either seen here or
						// delivered by notifyAll to a wait already in progress, so it cannot be
						// missed.
						synchronized (ExtRegistrationThreadImpl.this) {
							if (alive) ExtRegistrationThreadImpl.this.wait(timeout);
						}

					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop continues for as long as alive
						// stays true.
						logService.logError(getMicroserviceDef().getUuid(), e);
					}

				}

			}

		};
		this.registrationThread = new Thread(run);

	}

	@Override
	public void setMicroserviceDef(IotMicroserviceDef microserviceDef) {
		this.microserviceDef = microserviceDef;
	}

	public IotMicroserviceDef getMicroserviceDef() {
		return this.microserviceDef;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;

	}

	@Override
	public synchronized void stopRegistrationThread() {
		this.alive = false;
		notifyAll();

	}

	@Override
	public void startRegistrationThread() {
		if (this.getMicroserviceDef() != null) {
			// A Thread can be started only once, so a second call throws
			// IllegalThreadStateException.
			this.registrationThread.start();
		}else {
			this.logService.logError("RegistrationThread", "Fatal error: cannot start a registration thread with null microserviceDef");
		}

	}

}
