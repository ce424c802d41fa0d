/*
 * Builds one shared UrlProperties for the application from the "iot-url" configuration, which
 * IotMicroprofileHelper reads through the injected MicroProfile Config. The first getUrlProperties
 * call fills every URL field from keys such as URL.GATEWAY, and later calls return that same
 * object.
 */
package com.telbetix.iot.commons.propertiesUtils;

import com.telbetix.iot.commons.microprofile.IotMicroprofileHelper;

import java.util.Properties;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;

@ApplicationScoped
public class UrlPropertiesConfig {
    private UrlProperties urlProperties;
    @Inject Config config;

    /**
     * Synchronized so that callers racing on first use build the object only once; a missing key
     * leaves its URL null.
     */
    public synchronized UrlProperties getUrlProperties() {
        if (urlProperties == null) {
            buildUrlProperties();
        }
     return urlProperties;
    }

    private void buildUrlProperties() {
        urlProperties = new UrlProperties();
        Properties props = new Properties();
        props.putAll(IotMicroprofileHelper.getConfig(config,"iot-url", true).getProperties());
        urlProperties.setGateway(props.getProperty("URL.GATEWAY"));
        urlProperties.setTelbetixAdapter(props.getProperty("URL.TELBETIX-ADAPTER"));
        urlProperties.setConfigManager(props.getProperty("URL.CONFIG-MANAGER"));
        urlProperties.setAs400Adapter(props.getProperty("URL.AS400-ADAPTER"));
        urlProperties.setListener(props.getProperty("URL.LISTENER"));
        urlProperties.setDispatcher(props.getProperty("URL.DISPATCHER"));
    }
}
