package com.telbetix.iot.logger.api;

import static org.junit.Assert.fail;

import com.telbetix.iot.logger.service.LoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

public class IotLoggerResourceTest {

	/** A log id of the logs folder is found; one that leads out of it is not. */
	@Test
	public void getLogFileStaysInLogsFolder() throws Exception {
		// The temporary home holds a logs folder with one file inside it and another file one
		// level up, beside the folder.
		File home = Files.createTempDirectory("iot-logger").toFile();
		File logs = new File(home, "logs");
		logs.mkdir();
		new File(logs, "gateway.log").createNewFile();
		new File(home, "other.log").createNewFile();
		IotLoggerResource resource = new IotLoggerResource();
		resource.manager = new LoggerManager() {
			@Override
			public String getlogsPath() {
				return logs.getPath() + "/";
			}
		};
		// no response here: a file found goes on to write to it
		try {
			resource.getLogFile("gateway.log", null);
			fail();
		} catch (NullPointerException e) {
		}
		// "../other.log" resolves to an existing file outside the logs folder, and it must still
		// be reported as not found.
		try {
			resource.getLogFile("../other.log", null);
			fail();
		} catch (FileNotFoundException e) {
		}
	}
}
