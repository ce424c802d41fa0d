/*
 * REST endpoints under /api for the logger service. A POST hands an incoming message to the logger
 * service, and two GETs expose the configured logs folder and stream one log file from it as a
 * plain-text download. File lookup relies on the logs path that LoggerManager sets up at startup.
 */
package com.telbetix.iot.logger.api;

import com.telbetix.iot.logger.service.LoggerManager;
import com.telbetix.iot.logger.service.LoggerService;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@Path("/api")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class IotLoggerResource {

	@Inject LoggerService service;
	@Inject LoggerManager manager;

	@Path("/invoke")
	@POST
	public Response invoke(IotMessage invokeInput) {
		try {
			service.invoke(invokeInput);
		} catch (InvokeException e) {
			service.logError(e);
		}
		return Response
			.ok()
			.build();
	}

	@Path("/logspath")
	@GET
	public String getLogsPath() {
		return manager.getlogsPath();
	}


	
	@GET
	@Path("/getlog/{id}")
	public void getLogFile(@PathParam("id") String logFile, @Context HttpServletResponse responseHttp) throws Exception {
		// Plain concatenation works because LoggerManager always ends the logs path with "/logs/".
		String path = manager.getlogsPath() + logFile; 		
		File file = new File(path);
		// the log id names a file of the logs folder only
		if (!file.getCanonicalPath().startsWith(new File(manager.getlogsPath()).getCanonicalPath() + File.separator)) {
			throw new FileNotFoundException(logFile);
		}
		// Try-with-resources closes the file stream after the copy; a missing file fails here with
		// an exception from openInputStream.
		try (InputStream myStream = FileUtils.openInputStream(file)) {
			responseHttp.addHeader("Content-disposition", "attachment; filename=" + logFile);
			responseHttp.setContentType("text/plain");		
			IOUtils.copy(myStream, responseHttp.getOutputStream());
			responseHttp.flushBuffer();   
		}
	}

}
