/*
 * Plain bean that pairs an id with a Sez object; both fields stay null until their setters are
 * called.
 */
package com.telbetix.iot.models.config;

public class IotMicroserviceConfig {
	private String id = null;
	private Sez    sez = null;
	
	public IotMicroserviceConfig() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Sez getSez() {
		return sez;
	}

	public void setSez(Sez sez) {
		this.sez = sez;
	}
}
