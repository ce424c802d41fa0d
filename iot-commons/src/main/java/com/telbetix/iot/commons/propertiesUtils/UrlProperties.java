package com.telbetix.iot.commons.propertiesUtils;

/**
 * Classe che contiene gli url dei vari micro servizi letti da iot-url.
 * Occorre definire il setter per ogni urlXXXX come da esempio
 * public void setDispatcher(String dispatcher)
 * n.b. il nome del metodo coincida con lo stesso nome di quelli usati in UrlPropertiesConfig.buildUrlProperties().
 */
public class UrlProperties {
     /**
      * Fields have package access, so classes in this package can assign them directly without the
      * setters. A URL that is never set stays null, and its getter returns null.
      */
     String gateway;
     String telbetixAdapter;
     String configManager;
     String as400Adapter;
     String listener;
     String dispatcher;

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setTelbetixAdapter(String telbetixAdapter) {
        this.telbetixAdapter = telbetixAdapter;
    }

    public void setConfigManager(String configManager) {
        this.configManager = configManager;
    }

    public void setAs400Adapter(String as400Adapter) {
        this.as400Adapter = as400Adapter;
    }

    public String getGateway() {
        return this.gateway;
    }

    public String getTelbetixAdapter() {
        return telbetixAdapter;
    }

    public String getConfigManager() {
        return configManager;
    }

    public String getAs400Adapter() {
        return as400Adapter;
    }

    /**
     * The listener accessors follow the same setter naming rule as the other URLs.
     */
    public String getListener() {return listener; }

    public void setListener(String listener) {this.listener = listener; }

    public String getDispatcher() {
        return dispatcher;
    }

    public void setDispatcher(String dispatcher) {
        this.dispatcher = dispatcher;
    }
}
