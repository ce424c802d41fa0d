/*
 * Defines two JAXB-bound enum constants whose XML values match their Java names.
 */
package com.telbetix.iot.models.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "configtype")
@XmlEnum
public enum ConfigType {
	@XmlEnumValue("A37")
	A37,
	@XmlEnumValue("A38")
	A38
}
