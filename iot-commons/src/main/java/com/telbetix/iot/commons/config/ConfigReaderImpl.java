/*
 * Fetches a microservice configuration over REST from the config manager and turns the JSON body
 * into an IotMicroserviceConfig with Gson; the overload taking a ConfigType ignores the type and
 * delegates. Each call opens its own JAX-RS client, and the finally block closes the client and
 * any response, so nothing outlives the call.
 */
package com.telbetix.iot.commons.config;

import com.google.gson.Gson;
import com.telbetix.iot.commons.propertiesUtils.UrlPropertiesConfig;
import com.telbetix.iot.models.config.ConfigReaderInterface;
import com.telbetix.iot.models.config.ConfigType;
import com.telbetix.iot.models.config.IotMicroserviceConfig;

import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class ConfigReaderImpl implements ConfigReaderInterface {
	@Inject private UrlPropertiesConfig	urlPropertiesConfig;
	
	@Override
	public IotMicroserviceConfig getConfig(String uuid) {
	  //recupera config tramite REST

      IotMicroserviceConfig config = null;

	  Client  client = ClientBuilder.newClient();
	  WebTarget webTarget = null;

	  // The uuid is appended as the last path segment without encoding, after the configured
	  // config manager base URL.
	  webTarget = client.target(urlPropertiesConfig.getUrlProperties().getConfigManager() + "/api/configs/" + uuid);

      Response response = null;

      try {
         response = webTarget.request().get();
         String jsonConfig = response.readEntity(String.class);
         config = new Gson().fromJson(jsonConfig, IotMicroserviceConfig.class);
      } catch (Exception e) {
        // The finally block still closes the response and client before this returns; config is
        // still null because it is assigned only after a successful parse.
        return config;
      } finally {
    	  if (response != null) {
    		  response.close();
    	  }
    	  client.close();
      }

	  return config;

	    
	}

	@Override
	public IotMicroserviceConfig getConfig(ConfigType type, String uuid) {
		// The type is not used, so both overloads give the same result for the same uuid.
		return getConfig(uuid);
	}

}
