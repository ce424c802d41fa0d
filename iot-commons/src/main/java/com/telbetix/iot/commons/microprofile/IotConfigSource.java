/*
 * A MicroProfile ConfigSource backed by a flat string map, which the constructor fills from a list
 * of Properties. Lookups, property names, the name and the fixed ordinal 110 are all served from
 * this map and field.
 */
package com.telbetix.iot.commons.microprofile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.microprofile.config.spi.ConfigSource;

public class IotConfigSource implements ConfigSource {

	private Map<String, String> config = new HashMap<>();
	
	String name;

	public IotConfigSource() {
		
	}

	public IotConfigSource(String name, List<Properties> properties) {

		this.name = name;
		
		Iterator<Properties> iterator = properties.iterator();
		
		while (iterator.hasNext()) {
			Properties props = iterator.next();
			for (Map.Entry<Object,Object> entry : props.entrySet()) {
				// Keys and values are stored via toString; when a key appears in more than one
				// Properties, the later one in the list overwrites the earlier one.
				this.config.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		
		
	}

	@Override
	public int getOrdinal() {
		// MicroProfile lets a source with a higher ordinal override values from sources with lower
		// ones.
		return 110;
	}

	@Override
	public Map<String, String> getProperties() {
		// This is the live internal map, not a copy.
		return this.config;
	}

	@Override
	public Set<String> getPropertyNames() {
		return this.config.keySet();
	}

	@Override
	public String getValue(final String key) {
		return this.config.get(key);
	}

	@Override
	public String getName() {
		return this.name;
	}

}
