/*
 * Answers every request with status 200 and body OK; the header length uses the string length,
 * which matches the byte count only because OK is ASCII.
 */
package com.telbetix.iot.extservice.a37.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

import javax.enterprise.context.ApplicationScoped;

/**
 * Answers <url>/api/check while the external service is up
 */
@ApplicationScoped
public class CheckHttpHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange he) throws IOException {
		String response = "OK";

		he.sendResponseHeaders(200, response.length());
		OutputStream os = he.getResponseBody();
		os.write(response.getBytes());
		os.close();
	}

}
