/*
 * Empty XML-bindable data structure registered under the type name FBK; all of its state comes
 * from TelbetixDataStructureDTO.
 */
package com.telbetix.service.dto.fbk;

import com.telbetix.service.dto.TelbetixDataStructureDTO;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name="FBK")
public class FBKDTO extends TelbetixDataStructureDTO{
	
	private static final long serialVersionUID = 1L;

}
