/*
 * Converts an InputPanelResponse into its DTO by converting each field in order with
 * TelbetixInputField2DTOConverter, copying the update flag and mapping messages through the base
 * class.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.inp.InputFieldDTO;
import com.telbetix.service.dto.inp.InputPanelResponseDTO;

import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.form.InputPanelResponse;

import java.util.ArrayList;
import java.util.List;

public class TelbetixInputPanelResponse2DTOConverter extends Telbetix2DTOConverter {
	
	public InputPanelResponseDTO convert(InputPanelResponse inputPanelResponse) {
		
		InputPanelResponseDTO dto = new InputPanelResponseDTO();
		List<InputFieldDTO> inputFieldsDTO = new ArrayList<>();
		TelbetixInputField2DTOConverter telbetixInputField2DTOConverter = new TelbetixInputField2DTOConverter();
		
		// The field list must be non-null as it is iterated directly, whereas a null message list
		// just gives null DTO messages.
		List<InputField> fields = inputPanelResponse.getFields();
		for (InputField field : fields) {
			InputFieldDTO fieldDTO = telbetixInputField2DTOConverter.convert(field);
			inputFieldsDTO.add(fieldDTO);
		}
		dto.setInputFields(inputFieldsDTO);
		
		dto.setUpdate(inputPanelResponse.isUpdate());
		
		dto.setMessages(convertMessages(inputPanelResponse.getMessages()));
		
		return dto;
	}

	public InputPanelResponse convertBack(InputPanelResponseDTO dto) {
		throw new RuntimeException("not implemented yet!");
	}

}
