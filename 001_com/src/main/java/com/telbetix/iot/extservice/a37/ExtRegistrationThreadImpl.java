package com.telbetix.iot.extservice.a37;

import com.telbetix.iot.models.log.LogService;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;
import com.telbetix.iot.models.registration.RegistrationThread;

import javax.inject.Inject;

/**
 * @see RegistrationThread
 */
public class ExtRegistrationThreadImpl implements RegistrationThread
{
	/**
	 * The output dispatcher injected from CDI, used to send the registration requests.
	 */	
	@Inject
	protected IotMicroserviceOutputInterface outputDispatcher;
	
	@Inject
	protected LogService logService;
	
	/**
	 * The microservice definition to register periodically
	 */
	private IotMicroserviceDef microserviceDef;
	/**
	 * This flag is used to control the life of the thread; a false value stops the thread
	 */
	private boolean alive = true;
	/**
	 * This is the time between each register command;
	 * set to an initial value which is overridden in case of success/failure registration. 
	 */
	private long timeout = 5000;
	/**
	 * The registration thread
	 */
	private Thread registrationThread = null;
	
	/**
	 * Creates the registration thread
	 */
	public ExtRegistrationThreadImpl()
	{
		// The thread is created here and only started by startRegistrationThread()
		Runnable run = new Runnable()
		{
			@Override
			public void run() 
			{
				while(alive)
				{					
					logService.logInfo(getMicroserviceDef().getUuid(), "Send registration request");
					if(outputDispatcher.registerMicroservice(getMicroserviceDef()))
					{
						logService.logInfo(getMicroserviceDef().getUuid(), "Registration done");
						getMicroserviceDef().setReady(true);
						timeout = 60000;
					}
					else
					{
						logService.logInfo(getMicroserviceDef().getUuid(), "Registration failed");
						getMicroserviceDef().setReady(false);
						timeout = 5000;
					}
					
					try
					{
						synchronized(this)
						{
							wait(timeout);
						}
					}
					catch(InterruptedException e)
					{
						logService.logError(getMicroserviceDef().getUuid(), e);
					}
				}
			}
		};
		
		registrationThread = new Thread(run);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMicroserviceDef(IotMicroserviceDef microserviceDef)
	{
		this.microserviceDef = microserviceDef;		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IotMicroserviceDef getMicroserviceDef() 
	{
		return microserviceDef;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTimeout(long timeout) 
	{
		this.timeout = timeout;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stopRegistrationThread() 
	{
		alive = false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startRegistrationThread()
	{
		if(getMicroserviceDef() != null)
		{
			registrationThread.start();
			
		}
		else
			logService.logError("RegistrationThread", "Fatal error: cannot start a registration thread with null microserviceDef");
	}
}
