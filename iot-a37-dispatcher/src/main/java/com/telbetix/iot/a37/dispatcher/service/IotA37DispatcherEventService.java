/*
 * Handles event messages as a second microservice derived from the main one. Each EVT payload is
 * parsed into an SPIIoTEvent, and its sub id, timestamp and data table are fitted into the EVT_FWD
 * template with a provider name fetched once from the gateway. The result is sent through the
 * connector, or in mocked mode the handler only sleeps. Static counters for real calls and the
 * slowest call are shared by all instances and read or reset through the REST resource.
 */
package com.telbetix.iot.a37.dispatcher.service;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;

import com.google.gson.Gson;
import com.telbetix.iot.a37.dispatcher.connector.A37Connector;
import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;
import com.telbetix.iot.commons.microservice.impl.IotMicroserviceImpl;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.message.PayloadObject;
import com.telbetix.iot.models.message.PayloadType;
import com.telbetix.iot.models.microservice.InvokeException;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

public class IotA37DispatcherEventService extends IotMicroserviceImpl implements IotMicroserviceInterface {
	
	@Inject 
	A37Connector as400;
	
	@Inject
	Config config;
	
	private Gson gson;
	
	private Properties gatewayProperties;
	
	/**
	 * Empty means not fetched yet; getProviderName fills it on first use and keeps any non-empty
	 * answer.
	 */
	private String providerName = "";
	
	public static final String FREE_TEXT_START = "_$_STXT_$_";
	public static final String FREE_TEXT_END = "_$_ETXT_$_";
		
	/**
	 * Static, so totals span every instance; consumed counts real connector calls and as400Time
	 * keeps the longest single call in milliseconds, not a sum.
	 */
	private static long consumed = 0L;	
	private static long as400Time = 0L;
	private static int counter = 0;
	
	public IotA37DispatcherEventService() {
		gson = new Gson();
	}
	
	/**
	 * Deep copy by JSON round trip, so changing the copy's uuid and binding keys leaves the main
	 * service's definition untouched.
	 */
	private IotMicroserviceDef cloneMicroserviceDef(IotMicroserviceDef iotMicroserviceDef) {
		String text = gson.toJson(iotMicroserviceDef);
		return gson.fromJson(text, IotMicroserviceDef.class);
	}
	
	@Override
	public void init(IotMicroserviceDef iotMicroserviceDef) {
		IotMicroserviceDef eventMicroserviceDef = cloneMicroserviceDef(iotMicroserviceDef);
		// For a main UUID of X the event service runs as X_EVT and binds to X_EVT.in plus #.a37.
		eventMicroserviceDef.setUuid(iotMicroserviceDef.getUuid() + "_EVT");
		LinkedList<String> bindingKeys = new LinkedList<>();
		bindingKeys.add(eventMicroserviceDef.getUuid() + ".in");
		bindingKeys.add("#.a37");
		eventMicroserviceDef.setBindingKeys(bindingKeys);
		super.init(eventMicroserviceDef);
	}

	@Override
	public IotMessage manageInvokeRequest(IotMessage requestMsg) throws InvokeException {
		
		// una richiesta ogni dieci viene rifiutata con InvokeException
		synchronized (IotA37DispatcherEventService.class) {
			// Static and checked under the class lock, so the count runs across all instances and
			// threads: calls 1 to 9 increment it, and the tenth resets it before throwing.
			if( counter == 9 ) {
				counter = 0;
				throw new InvokeException();
			} else {
				counter++;
			}
		}
		
		PayloadObject payload = requestMsg.getPayload();
		IotMessage response = null;
		
		// Only EVT does real work here; the other branches and unknown types return an empty
		// message.
		switch (payload.getType()) {
			case TXT:
				response = manageTxtRequest(requestMsg);
				break;
			case FUN:
				response = manageFunRequest(requestMsg);
				break;
			case EVT:
				response = manageEvtRequest(requestMsg);
				break;
			case MAP:
				response = manageMapRequest(requestMsg);
				break;
			default:
				response = new IotMessage();
				break;
		}	
		return response;
	}
	
	private IotMessage manageTxtRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}
	
	private IotMessage manageFunRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}
	
	private IotMessage manageEvtRequest(IotMessage requestMsg) {
		
		IotMessage response = new IotMessage();
		
		String value = requestMsg.getPayload().getValue();
		
		// Leggo l'evento dal body json
		SPIIoTEvent evt = gson.fromJson(value, SPIIoTEvent.class);
		
		// Creo la stringa della funzione di propagazione
		String vRet = null;
		HashMap<String, String> vEventDataTable = evt.getDataTable();
		String vSourceSubId = evt.getSourceSubId();
		Long vEventTimestamp = evt.getTimestamp(); 
		Integer vQuality = 0;
		vRet = forwardEventToDestination("SE", "SUB.A37", vSourceSubId, vEventTimestamp, vQuality, vEventDataTable);						
		
		String xml = "";
		
		// The real call happens only when the mocked flag equals "0", ignoring case; any other
		// value, including a missing entry, takes the mocked branch.
		if( "0".equalsIgnoreCase( (String) getMicroserviceDefinition().getOtherValues().get("iotMicroservice.mocked") )) {
			long start = System.currentTimeMillis();
			xml = as400.invoke(vRet);
			long stop = System.currentTimeMillis();
			synchronized (IotA37DispatcherEventService.class) {
				consumed++;
				if( (stop-start) > (as400Time) ) {
					as400Time = stop-start;
				}
			}
		} else {
			// The sleep length must be a numeric string, otherwise parseLong throws; xml stays
			// empty, so the reply carries an empty TXT payload.
			long sleep = Long.parseLong((String)getMicroserviceDefinition().getOtherValues().get("iotMicroservice.mockedsleep"));
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				logError(e);
			}
		}
		
		PayloadObject responsePayload = new PayloadObject(PayloadType.TXT, xml);
		response.setPayload(responsePayload);

		return response;
	}
	
	private IotMessage manageMapRequest(IotMessage requestMsg) {
		IotMessage response = new IotMessage();
		return response;
	}
	
	/**
	 * Instance-synchronized, so concurrent events build their strings one at a time and the lazy
	 * provider lookup runs once per instance.
	 */
	private synchronized String forwardEventToDestination(String aSourceTipo, String aSourcePar, 
			   String aSourceCod, Long aTimestamp, Integer aQuality, HashMap<String, String> aEventDataTable) 
	{
		String vTimestampString = (aTimestamp != null ? aTimestamp.toString() : "");
		String vQualityString = (aQuality != null ? aQuality.toString() : "");
		String provider = getProviderName();

        // A sub id containing a parenthesis or semicolon throws IllegalArgumentException before
        // anything is sent. In order, SE, SUB.A37 and the sub id fill 1(...), the timestamp fills
        // 4(...) and the provider fills 5(...).
        String vFun = A37DispatcherFun.EVT_FWD.buildFunction(aSourceTipo, aSourcePar, checkFunText(aSourceCod, true), vTimestampString, provider, vQualityString); 

		String vInputToAs400 = "";

		// creo la sezione key(value)*
		if (aEventDataTable != null) {
			Iterator<String> vKeys = aEventDataTable.keySet().iterator();
			while (vKeys.hasNext())
			{
				// Keys get the strict check; values get only the marker check and are wrapped if
				// they contain a parenthesis.
				String vKey = checkFunText(vKeys.next(), true);
				String vValue = escapeEventDataValue(aEventDataTable.get(vKey));

				vInputToAs400 = vInputToAs400.concat(vKey + "(" + vValue +")");

				if (vKeys.hasNext()) {
					vInputToAs400 = vInputToAs400.concat(" "); 
				}
			}
			// Example: a table {T=20, H=5} yields MSG(T(20) H(5)) in HashMap iteration order; an
			// empty table yields MSG(), and a null table leaves the section empty.
			vInputToAs400 = "MSG(" + vInputToAs400 + ")";
		}

		// ricompongo la stringa
		final String vInputVal = "INPUT(";
		// Everything after INPUT( in the template is replaced, so for table {T=20} the result ends
		// in INPUT(MSG(T(20))).
		int i = vFun.indexOf(vInputVal);
		vFun = vFun.substring(0,i+vInputVal.length()) + vInputToAs400 + ")";

		return vFun;
    }
	
	private String getProviderName() {
		
		// An empty answer from the gateway leaves the cache empty, so the request is repeated on
		// the next event.
		if( providerName.isEmpty() ) {
			
			Properties properties = getGatewayProperties();
			
			IotMessage iotMessage = new IotMessage(); 
			iotMessage.setFrom(this.getMicroserviceDefinition().getUuid());
			// The request goes to the gateway's UUID plus .in, with a FUN payload asking for
			// PROVIDER.NAME.
			iotMessage.setRoutingKey(properties.getProperty("iotMicroservice.UUID")+".in");
			
			PayloadObject requestPayload = new PayloadObject(PayloadType.FUN, "PROVIDER.NAME");
			iotMessage.setPayload(requestPayload);
	
			IotMessage response = request(iotMessage);
			providerName = response.getPayload().getValue();
		}
		
		return providerName;
	}
	
	private Properties getGatewayProperties() {
		
		if( gatewayProperties == null ) {
			
			gatewayProperties = new Properties();
			gatewayProperties.putAll( IotMicroprofileHelper.getConfig(config, "iot-gateway", true).getProperties() );
		}
		
		return gatewayProperties;
	}
	
	private String escapeEventDataValue(String aValue)
	{
		String vRet = checkFunText(aValue, false);
		
		// Example: a(b) becomes _$_STXT_$_a(b)_$_ETXT_$_, while semicolons alone are not wrapped.
		// A null value stays null.
		if ( (aValue != null) && ((aValue.indexOf("(") > -1) || (aValue.indexOf(")") > -1)) )
			vRet = FREE_TEXT_START.concat(aValue).concat(FREE_TEXT_END);
		
		return vRet;
	}
	
	// rifiuta sub id e chiavi con i delimitatori della funzione e ogni testo con i delimitatori del testo libero
	private String checkFunText(String aText, boolean aNoDelimiters)
	{
		// (?s) lets the pattern match across line breaks, so a delimiter after a newline is still
		// caught; null text passes through unchanged.
		if ( (aText != null) && ((aNoDelimiters && aText.matches("(?s).*[();].*")) || (aText.indexOf(FREE_TEXT_START) > -1) || (aText.indexOf(FREE_TEXT_END) > -1)) )
			throw new IllegalArgumentException("Testo non ammesso nella funzione: " + aText);
		
		return aText;
	}
		
	public void clearConsumed() {
		consumed = 0;
	}
	public long getConsumed() {
		return consumed;
	}
	public void clearAs400Time() {
		as400Time = 0;
	}
	public long getAs400Time() {
		return as400Time;
	}

}
