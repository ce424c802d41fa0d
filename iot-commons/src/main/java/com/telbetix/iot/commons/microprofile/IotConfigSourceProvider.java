/*
 * On every getConfigSources call, rescans the configuration folder for files with the properties
 * extension. Each file is loaded as UTF-8 Properties and wrapped in its own IotConfigSource, named
 * after the file name including the extension. The static map is replaced on each scan, so it only
 * holds the latest result. If the folder cannot be listed, no sources are returned; a file that
 * fails to load is skipped after its stack trace is printed.
 */
package com.telbetix.iot.commons.microprofile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.microprofile.config.spi.ConfigSource;
import org.eclipse.microprofile.config.spi.ConfigSourceProvider;

public class IotConfigSourceProvider implements ConfigSourceProvider {
	
	private static Map<String,ArrayList<Properties>> mapConfigs;

	@Override
	public Iterable<ConfigSource> getConfigSources(ClassLoader classLoader) {
		List<ConfigSource> listConfigSources = new ArrayList<>();
		
		Iterator<Map.Entry<String, ArrayList<Properties>>> iterator = getConfigurationProperties().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ArrayList<Properties>> config = iterator.next();		
			listConfigSources.add(new IotConfigSource(config.getKey(), config.getValue()));
		}
		return listConfigSources;
	}
	
	private Map<String,ArrayList<Properties>> getConfigurationProperties() {
		
		// A fresh map is made on each call, so files removed since the last scan drop out.
		mapConfigs = new HashMap<>();
		
		
		//folder base dei files di configurazione
		File folder = new File(IotMicroprofileHelper.CONFIG_BASEPATH);

		//ricerca files per estensione
		FilenameFilter propertiesFileFilter = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
		        if (name.endsWith(IotMicroprofileHelper.CONFIGFILE_EXTENSION))
		            return true;
		        else
		            return false;
		    }
		};
		
		File[] files = folder.listFiles(propertiesFileFilter);
		// listFiles returns null when the folder does not exist, is not a directory, or cannot be
		// read.
		if (files == null) {
			return mapConfigs;
		}
		
		Properties props = null;
		
		//Scan per file .properties
		for (File file : files) {
			ArrayList<Properties> propsList = new ArrayList<>();
			// This works because CONFIG_BASEPATH ends with a slash, so the base path plus the file
			// name points at the listed file.
			String path = IotMicroprofileHelper.CONFIG_BASEPATH + file.getName();
			try (InputStream  input  = new FileInputStream(path)) {
				props = new Properties();
				props.load(new InputStreamReader( input, Charset.forName("UTF-8")));
				propsList.add(props);
				// Each list holds exactly one Properties. The key is the file name with its
				// extension, such as "iot-gateway.properties", which
				// IotMicroprofileHelper.getConfig matches when its extension flag is true.
				mapConfigs.put(file.getName(), propsList);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	
		return mapConfigs;
	
	}

}
