/*
 * Posts Gson-serialised JSON to three paths under gatewayUrl, for registration, unregistration and
 * message delivery. All three go through sendPostRequest. It returns true only for a 200 or 201
 * response and turns any exception into false, so callers see failure as a return value.
 * setGatewayUrl must be called before any request is sent.
 */
package com.telbetix.iot.extservice.a37.http;

import com.google.gson.Gson;
import com.telbetix.iot.models.message.IotMessage;
import com.telbetix.iot.models.microservice.IotMicroserviceDef;
import com.telbetix.iot.models.microservice.IotMicroserviceOutputInterface;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.enterprise.context.ApplicationScoped;

/**
 * Sends Microservice registration and IotMessages to Main Server
 *
 *
 */
@ApplicationScoped
public class PluginHttpDispatcher implements IotMicroserviceOutputInterface {

	/**
	 * If this is still null, concatenation yields "null/api/...". The URL constructor then rejects
	 * that as malformed, and sendPostRequest returns false.
	 */
	private String gatewayUrl = null;

	public void setGatewayUrl(String url) {
		this.gatewayUrl = url;
	}

	@Override
	public boolean registerMicroservice(IotMicroserviceDef microserviceDef) {

		return sendPostRequest(gatewayUrl + "/api/registerservice", new Gson().toJson(microserviceDef));

	}

	public boolean unregisterMicroservice(IotMicroserviceDef microserviceDef) throws IOException {
		return sendPostRequest(gatewayUrl + "/api/unregisterservice", new Gson().toJson(microserviceDef));
	}

	public boolean sendMessage(IotMessage message) throws IOException {

		return sendPostRequest(gatewayUrl + "/api/sendmessage", new Gson().toJson(message));

	}

	private boolean sendPostRequest(String destination, String json) {
		boolean result = false;
		HttpURLConnection connection = null;
		try {
			URL urlPost = new URL(destination);
			connection = (HttpURLConnection) urlPost.openConnection();

			// Send POST request
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Content-Length", Integer.toString(json.length()));
			connection.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// The body is written directly to the connection's output stream. The DataOutputStream
			// wrapper is only flushed and closed, and closing it closes that same stream.
			connection.getOutputStream().write(json.getBytes("UTF8"));
			wr.flush();
			wr.close();

			int responseCode = connection.getResponseCode();
			// Any other status, including redirects and errors, leaves result false. For success
			// codes the response body is read to the end and discarded.
			if (responseCode == 200 || responseCode == 201) {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String output;
				StringBuffer responseBuf = new StringBuffer();

				while ((output = in.readLine()) != null) {
					responseBuf.append(output);
				}
				in.close();
				result = true;
			}
		} catch (Exception exc) {
			// Every exception, from URL parsing through the connection to reading the response, is
			// reported as false and is not rethrown.
			result = false;
		} finally {
			if (connection != null) {
				try {
					// Runs on every path so the connection is released after success, a failure
					// status or an exception.
					connection.disconnect();
				} catch (Exception ignored) {
				}
			}
		}

		return result;
	}

}
