/*
 * Builds an InputFieldDTO from a field's object, name, old value and message, reusing the object
 * and message converters.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.inp.InputFieldDTO;

import it.zenviro.transformer.smeupobj.input.InputField;

public class TelbetixInputField2DTOConverter {
	
	public InputFieldDTO convert(InputField telbetixInputField) {
		InputFieldDTO inputFieldDTO = new InputFieldDTO();

		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		// The field's object must be non-null, since the object converter reads it without a
		// check.
		inputFieldDTO.setTelbetixObject(telbetixObject2DTOConverter.convert(telbetixInputField.getTelbetixObject()));

		inputFieldDTO.setName(telbetixInputField.getName());

		inputFieldDTO.setOldValue(telbetixInputField.getOldValue());

		TelbeTixMessage2DTOConverter telbetixMessage2DTOConverter = new TelbeTixMessage2DTOConverter();

		// A null message is allowed and gives a null DTO message.
		inputFieldDTO.setMessage(telbetixMessage2DTOConverter.convert(telbetixInputField.getMessage()));

		return inputFieldDTO;
	}

	public InputField convertBack(InputFieldDTO inputFieldDTO) {
		throw new RuntimeException("not implemented yet!");
	}

}
