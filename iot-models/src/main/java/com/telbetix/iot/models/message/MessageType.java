/*
 * Fixed set of five message kinds for XML binding. Each XmlEnumValue repeats its constant's name.
 */
package com.telbetix.iot.models.message;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "messagetype")
@XmlEnum
public enum MessageType {
	@XmlEnumValue("MSG") MSG,
	@XmlEnumValue("REQ") REQ,
	@XmlEnumValue("RES") RES,
	@XmlEnumValue("ERR") ERR,
	@XmlEnumValue("REF") REF;
}
