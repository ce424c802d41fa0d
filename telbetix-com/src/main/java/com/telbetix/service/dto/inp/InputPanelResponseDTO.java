/*
 * XML-bindable data structure that carries a list of input field descriptions and an update flag;
 * the rest of its state comes from TelbetixDataStructureDTO.
 */
package com.telbetix.service.dto.inp;

import com.telbetix.service.dto.TelbetixDataStructureDTO;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class InputPanelResponseDTO extends TelbetixDataStructureDTO{
	
	private static final long serialVersionUID = 1L;
	private boolean update;
	/**
	 * Starts as an empty list, so getInputFields returns null only if setInputFields was given
	 * null; the getter hands out the live list.
	 */
	private List<InputFieldDTO> inputFields = new LinkedList<>();
	
	
	public List<InputFieldDTO> getInputFields() {
		return inputFields;
	}
	public void setInputFields(List<InputFieldDTO> inputFields) {
		this.inputFields = inputFields;
	}
	public boolean isUpdate() {
		return update;
	}
	public void setUpdate(boolean update) {
		this.update = update;
	}

	
}
