/*
 * Copies the three values tipo, parametro and codice between TelbetixObject and TelbetixObjectDTO:
 * through setters one way and through the three-argument constructor, in that order, the other.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.TelbetixObjectDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;

public class TelbetixObject2DTOConverter {
	
	/**
	 * Input must be non-null; the message and tree converters check before calling.
	 */
	public TelbetixObjectDTO convert(TelbetixObject telbetixObject) {

		TelbetixObjectDTO telbetixObjectDTO = new TelbetixObjectDTO();
		telbetixObjectDTO.setTipo(telbetixObject.getTipo());
		telbetixObjectDTO.setParametro(telbetixObject.getParametro());
		telbetixObjectDTO.setCodice(telbetixObject.getCodice());

		return telbetixObjectDTO;
	}

	public TelbetixObject convertBack(TelbetixObjectDTO telbetixObjectDTO) {
		return new TelbetixObject(telbetixObjectDTO.getTipo(), telbetixObjectDTO.getParametro(), telbetixObjectDTO.getCodice());
	}
}
