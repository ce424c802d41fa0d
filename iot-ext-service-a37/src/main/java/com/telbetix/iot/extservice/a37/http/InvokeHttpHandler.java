/*
 * Reads a JSON IotMessage from the request body with Gson and passes it to the plug-in wrapper's
 * invoke. The outcome is reported as status and text: 200 OK, 400 for an unparsable or empty body,
 * and 500 when invoke throws.
 */
package com.telbetix.iot.extservice.a37.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telbetix.iot.extservice.a37.ExtA37PluginWrapper;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.InvokeException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.enterprise.context.ApplicationScoped;

/**
 * Receives the IotMessages the gateway posts to <url>/api/invoke and hands them to the plugin wrapper
 */
@ApplicationScoped
public class InvokeHttpHandler implements HttpHandler {
	/**
	 * The field has no injection annotation and is set through setPluginWrapper; if it is unset,
	 * invoke fails with a NullPointerException, which is caught and answered with 500.
	 */
	ExtA37PluginWrapper pluginWrapper;

	@Override
	public void handle(HttpExchange he) throws IOException {
		String response = "OK";
		int responseCode = 200;// OK

		try {
			IotMessage message = new Gson().fromJson(new InputStreamReader(he.getRequestBody(), StandardCharsets.UTF_8), IotMessage.class);
			// Gson returns null for an empty body, so the empty case is answered with 400 rather
			// than failing inside invoke.
			if (message == null) {
				throw new JsonParseException("Empty message");
			}
			this.pluginWrapper.invoke(message);
		} catch (JsonParseException e) {
			response = "Invalid message: " + e.getMessage();
			responseCode = 400;// Bad Request
		} catch (InvokeException | RuntimeException e) {
			response = "Invoke failed: " + e;
			responseCode = 500;// Internal Server Error
		}

		// The length comes from the UTF-8 bytes, not the string length, since error texts can
		// contain non-ASCII characters.
		byte[] body = response.getBytes(StandardCharsets.UTF_8);
		he.sendResponseHeaders(responseCode, body.length);
		OutputStream os = he.getResponseBody();
		os.write(body);
		os.close();
	}

	public void setPluginWrapper(ExtA37PluginWrapper pluginWrapper) {
		this.pluginWrapper = pluginWrapper;
	}

}
