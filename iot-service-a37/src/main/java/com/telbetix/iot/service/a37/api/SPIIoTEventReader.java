package com.telbetix.iot.service.a37.api;

import Telbetix.smeui.iotspi.interaction.SPIIoTEvent;
import Telbetix.smeui.iotspi.interaction.interfaces.SPIIoTEventInterface;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.Provider;

/**
 * Reads the event posted to /api/sendevt (an interface, that JSON-B cannot build): the JSON of an SPIIoTEvent,
 * as the plug-in sends it in the value of its EVT messages
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class SPIIoTEventReader implements MessageBodyReader<SPIIoTEventInterface> {

	@Override
	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		// Only an exact class match is handled, so a parameter declared as SPIIoTEvent itself is
		// not read here.
		return type == SPIIoTEventInterface.class;
	}

	@Override
	public SPIIoTEventInterface readFrom(Class<SPIIoTEventInterface> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
		// Always builds the concrete SPIIoTEvent and reads the body as UTF-8, whatever charset the
		// request names.
		return new Gson().fromJson(new InputStreamReader(entityStream, StandardCharsets.UTF_8), SPIIoTEvent.class);
	}

}
