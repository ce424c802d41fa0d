/*
 * Base class for IoT connectors. init stores the session object and the subscription list taken
 * from the configuration, then hands control to the subclass's postInit. After that, getSub looks
 * up subscriptions by id and log sends messages to the session or to standard output.
 * fireEventToTelbetix delivers each event synchronously to the listeners added through
 * addEventListener, in the order they were added. getSub and getSubList rely on init having run,
 * since the subscription list is set only there.
 */
package Telbetix.smeui.iotspi.interaction;

import Telbetix.smeui.iotspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.iotspi.datastructure.interfaces.SubInterface;
import Telbetix.smeui.iotspi.datastructure.iotconnector.IoTConnectorConf;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTConnectorInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class SPIIoTConnectorAdapter implements SPIIoTConnectorInterface 
{
	/**
	 * Listeners are kept in registration order and duplicates are kept too, so a listener added
	 * twice receives every event twice.
	 */
	private ArrayList<SPIIoTEventListener>	iListenerList = new ArrayList<SPIIoTEventListener>();
	
	
	// Connector Configuration
	private SezInterface 					iSez = null;								
	/**
	 * Holds whatever list the configuration's getSubList returned; it stays null until init runs.
	 */
	private ArrayList<SubInterface>			iSubList;									


	// ************************* **************************	
	// INIT Methods
	// ************************* **************************
	public abstract boolean postInit(SezInterface aSez, IoTConnectorConf aConfiguration);

	
	// Final so that lower classes cannot overwrite it
	public final boolean init(SezInterface aSez, IoTConnectorConf aConfiguration) 
	{
		// Both fields are set before postInit is called, so a subclass can already use getSez and
		// getSubList inside postInit; postInit's result becomes init's result.
		iSez = aSez;
		
		iSubList = aConfiguration.getSubList();
		
		return postInit (aSez,aConfiguration);
	}

	
	// ************************* **************************	
	// Subscription Methods
	// ************************* **************************
	public ArrayList<SubInterface> getSubList() 
	{
		return iSubList;
	}


	// ************************* **************************	
	// SEZ Methods
	// ************************* **************************
	public SezInterface getSez() 
	{
		return iSez;
	}
	
	
	// ************************* **************************	
	// SUB Methods
	// ************************* **************************
	public SubInterface getSub(String aSubId) 
	{
		SubInterface 			vRet			= null;
		ArrayList<SubInterface>	vList			= getSubList();
		
		// Ids are matched case-insensitively and the first match wins, so with ids "Temp" and
		// "TEMP" the earlier entry is returned; null is returned when nothing matches.
		for (SubInterface vSub : vList)
		{
			if (vSub.getId().equalsIgnoreCase(aSubId))
			{
				vRet = vSub;
				break;
			}
		}
		
		return vRet;
	}
	
	
	// ************************* **************************	
	// LOG Methods
	// ************************* **************************
	public void log(int aLevel, String aMessage) 
	{
		// Messages go to the session's log once init has supplied a non-null session, otherwise to
		// standard output.
		if (this.getSez() != null)
		{
			this.getSez().log(aMessage);
		}
		else
		{
			System.out.println(aMessage);
		}
	}
		
	// ************************* **************************	
	// Event Listener Methods
	// ************************* **************************
	
	public ArrayList<SPIIoTEventListener> getListenerList() 
	{
		return iListenerList;
	}
	
	
	/**
	 * Propaga l'evento dato a tutti i listener registrati
	 * @param aEvent
	 */
	public void fireEventToTelbetix(SPIIoTEventInterface aEvent)
	{
		// Listeners are called one after another on the caller's thread; an exception thrown by
		// one listener propagates and the listeners after it are not called.
		Iterator<SPIIoTEventListener>	vIterator	= getListenerList().iterator();
		while (vIterator.hasNext())
		{
			SPIIoTEventListener 	vListener	= vIterator.next();
			vListener.fieldEventPerformed(aEvent);
		}
	}

	
	/**
	 * Aggiunge un listener
	 * @param aListener
	 */
	public void addEventListener(SPIIoTEventListener aListener) 
	{
		iListenerList.add(aListener);
	}
}
