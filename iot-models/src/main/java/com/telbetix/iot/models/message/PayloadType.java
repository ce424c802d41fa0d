/*
 * Seven payload kinds bound to XML. Each XmlEnumValue equals the constant name, and MSG also
 * exists separately in MessageType.
 */
package com.telbetix.iot.models.message;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "payloadtype")
@XmlEnum
public enum PayloadType {
	@XmlEnumValue("TXT") TXT,
	@XmlEnumValue("FUN") FUN,
	@XmlEnumValue("EVT") EVT,
	@XmlEnumValue("PNG") PNG,
	@XmlEnumValue("MAP") MAP,
	@XmlEnumValue("LOG") LOG,
	@XmlEnumValue("MSG") MSG;
}
