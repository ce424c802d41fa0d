/*
 * Creates and caches log4j loggers keyed by lower-cased, trimmed name, each writing to the console
 * and to its own rolling file in the logs folder. init must run first: it builds the shared map,
 * reads the path and rollover settings, and creates the default log and error loggers. Every other
 * logger also gets the default logger's file appender, so its lines land both in its own file and
 * in the default log.
 */
package com.telbetix.iot.logger.service;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.ApplicationScoped;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

@ApplicationScoped
public class LoggerManager {
		
	/**
	 * The map is static, so all instances share it, and each init call replaces it.
	 */
	private static Map<String, Logger> LOGGER_MAP;
	private String default_path;
	private String default_logName;
	private String default_errorName;
	private String patternAppender;
	private String maxSize;
	private int maxBackup;
	
	public String getlogsPath() {
		return default_path;
	}

	public Logger getLogger() {
		return getLogger("");
	}
	
	public Logger getLogger(String name) {
		boolean consoleBoolean = true;
		// A null name throws here, and a blank name falls back to the default log.
		name = name.toLowerCase().trim();
		if(name.isEmpty()) {
			name = default_logName;
		}
		Logger logger = null;
		// Lookup and creation share one lock, so two threads asking for the same new name cannot
		// both attach appenders.
		synchronized (this) {
			logger = LOGGER_MAP.get(name);
			if(logger == null) {
				logger = createLogger(name, consoleBoolean);
			}
		}
		return logger;
	}
	
	private Logger createLogger(String name, boolean consoleBoolean) {
		Logger logger = Logger.getLogger(name);
		if(consoleBoolean) {
			ConsoleAppender console = new ConsoleAppender(); 
			String pattern = "["+name+"] %C{1} - %m%n";
			console.setLayout(new PatternLayout(pattern)); 
			console.activateOptions();
			logger.addAppender(console);
		}
		
		// other loggers also write to the default log file
		if(!name.equals(default_logName) && !name.equals(default_errorName)) {
			Logger loggerLog = LOGGER_MAP.get(default_logName);
			// The appender is found by name, which works because getFileAppender names each
			// appender after its logger. This requires the default logger to exist before any
			// other logger.
			Appender appender = loggerLog.getAppender(default_logName);
			logger.addAppender(appender);
		}
		
		logger.addAppender(getFileAppender(name));
		LOGGER_MAP.put(name,logger);
		logger.info("Logger creation: "+name.trim()+".log");
		return logger;
	}
	
	private RollingFileAppender getFileAppender(String name) {
		RollingFileAppender fileAppender = new RollingFileAppender();
		fileAppender.setLayout(new PatternLayout(patternAppender));
		// With append off, each start truncates the existing file instead of continuing it.
		fileAppender.setAppend(false);
		fileAppender.setName(name.trim());
		fileAppender.setMaxBackupIndex(maxBackup);
		// The size property is read as megabytes: "10" becomes "10MB" before rollover.
		fileAppender.setMaxFileSize(maxSize+"MB");
		fileAppender.setFile(default_path+name.trim()+".log");
		fileAppender.activateOptions();
		return fileAppender;
	}
	
	public void init(Properties properties) {
		LOGGER_MAP = new ConcurrentHashMap<String, Logger>();
		// a leading "$" names a system property holding the base path
		if(properties.getProperty("iotMicroservice.defaultLogPath").startsWith("$")) {
			// For example, "$user.home" reads the system property user.home and yields its value
			// plus "/logs/".
			default_path = System.getProperty(properties.getProperty("iotMicroservice.defaultLogPath").substring(1))+"/logs/";
		} else {
			default_path = properties.getProperty("iotMicroservice.defaultLogPath")+"/logs/";
		}
		default_logName = properties.getProperty("iotMicroservice.defaultLogName").toLowerCase().trim();
		default_errorName = properties.getProperty("iotMicroservice.defaultErrorName").toLowerCase().trim();
		patternAppender = properties.getProperty("iotMicroservice.patternFileAppender");
		maxSize = properties.getProperty("iotMicroservice.maxSizeFileAppender");
		maxBackup = Integer.parseInt(properties.getProperty("iotMicroservice.maxBackupFileAppender"));
		// The default log logger must be created before the error logger and every other logger,
		// since createLogger copies its appender to them.
		createLogger(default_logName, true);
		getLogger("").info("Set stdout");
		createLogger(default_errorName, true);
		getLogger(default_errorName).error("Set stderr");
		
		
	}
}
