/*
 * Fetches a microservice configuration by HTTP GET from a config service and maps the JSON reply
 * onto IotMicroserviceConfig with Gson. The base URL must be set through the setter before any
 * fetch. The config type picks the path segment, and the uuid is appended after it. URL and I/O
 * failures are logged against the uuid and yield null.
 */
package com.telbetix.iot.extservice.a37.http;

import com.google.gson.Gson;
import com.telbetix.iot.models.config.ConfigReaderInterface;
import com.telbetix.iot.models.config.ConfigType;
import com.telbetix.iot.models.config.IotMicroserviceConfig;
import com.telbetix.iot.models.log.LogService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

/**
 * Retrieves the microservice configuration from the config service via a rest GET request.
 */
public class ConfigReader implements ConfigReaderInterface 
{
	/**
	 * Base address with no trailing slash, since each path below starts with "/"; it stays null
	 * until the setter runs.
	 */
	private String configServiceURL;

	@Inject
	LogService logService;
	
	public void setConfigServiceURL(String configServiceURL) 
	{
		this.configServiceURL = configServiceURL;
	}

	/**
	 * The one-argument form always asks for the A37 configuration.
	 */
	@Override
	public IotMicroserviceConfig getConfig(String uuid) 
	{
		return getConfig(ConfigType.A37, uuid);
	}

	@Override
	public IotMicroserviceConfig getConfig(ConfigType type, String uuid) 
	{
		IotMicroserviceConfig result = null;
		
		HttpURLConnection connection = null;
        try 
        {
        	URL url = null;
        	// For example, type A38 with uuid "x1" gives the base followed by
        	// "/api/a38configs/x1".
        	switch(type)
        	{
	        	case A37:
	        		url = new URL(configServiceURL + "/api/configs/" + uuid);
	        		break;

	        	case A38:
		    		url = new URL(configServiceURL + "/api/a38configs/" + uuid);
	        		break;
	        	
	        	default:
	        		break;
        	}
        	
            connection = (HttpURLConnection) url.openConnection();
        	connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Both limits are 15000 ms, so a silent service stalls a call for at most about 15 s
            // per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            
            int status = connection.getResponseCode();
            // Only 200 and 201 bodies are read; any other status leaves result null without
            // logging.
            switch (status) 
            {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) 
                    {
                        // readLine strips line breaks, so one is added back to keep the JSON text
                        // intact.
                        sb.append(line + "\n");
                    }
                    br.close();
                    
                    String json = sb.toString();
                    result = new Gson().fromJson(json, IotMicroserviceConfig.class);                    
            } 			
        } 
        catch (MalformedURLException ex) 
        {
            // The uuid is passed as the log key, so failures can be traced to the requested
            // configuration.
            logService.logError(uuid, "Configuration reading failed: " + ex);
        } 
        catch (IOException ex) 
        {
        	logService.logError(uuid, "Configuration reading failed: " + ex);
        } 
        finally 
        {
            // Disconnect runs on success and failure alike; errors from it are ignored so they
            // cannot replace the result.
            if (connection != null) 
            {
                try 
                {
                    connection.disconnect();
                } 
                catch (Exception ex) {}
            }
        }
		
		// Null here means no usable configuration, so callers must check for it.
		return result;	
	}
}
