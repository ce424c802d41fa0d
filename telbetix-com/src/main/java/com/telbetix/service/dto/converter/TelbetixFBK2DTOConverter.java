/*
 * Converts FBKData to and from FBKDTO by carrying only the message list, which stays null when the
 * source list is null.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.fbk.FBKDTO;

import it.zenviro.transformer.fbk.FBKData;

public class TelbetixFBK2DTOConverter extends Telbetix2DTOConverter {

	public FBKDTO convert(FBKData data) {
		FBKDTO dto = new FBKDTO();
		dto.setMessages(convertMessages(data.getMessages()));
		return dto;
	}

	public FBKData convertBack(FBKDTO dto) {
		FBKData data = new FBKData();
		data.setMessages(convertMessagesBack(dto.getMessages()));
		return data;
	}
}
