/*
 * Reads variable definitions from an XML fragment with a StAX event reader that has DTD and
 * external entity support switched off. compile finds the first element named Variables, turns
 * each later element named Variable into an assignment from its Cod and Value attributes, and
 * returns the list in reverse document order. readMapFromTag does the same scan under a tag chosen
 * by the caller and builds a name-to-value map. Both use moveUntilStartTag, which consumes events
 * from the shared reader, so each search resumes where the previous one stopped.
 */
package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.VariableContext;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class InitVariablesAssigmentExecutor {

    private static final String VARIABLES_TAG = "Variables";
    private static final String VARIABLE_TAG = "Variable";
    private static final String COD_ATTRIBUTE_NAME = "Cod";
    private static final String VALUE_ATTRIBUTE_NAME = "Value";
    private static final Logger LOGGER = Logger.getLogger(InitVariablesAssigmentExecutor.class.getName());

    public static Statement compile(String xmlFragment) {
        if (xmlFragment == null) {
            throw new SyntaxException("Unparsable String: " + xmlFragment);
        }

        AssignmentList list = new AssignmentList();

        XMLEventReader reader = null;

        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            reader = factory.createXMLEventReader(new StringReader(xmlFragment));
            // Without a Variables element the result is an empty list, not an error.
            if (null != moveUntilStartTag(reader, VARIABLES_TAG)) {
                StartElement element = null;
                // Variable elements are matched anywhere after the Variables start tag, including
                // after its end tag, because the scan does not track nesting.
                while (null != (element = moveUntilStartTag(reader, VARIABLE_TAG))) {
                    list.addAssignment(variableAssignment(element));
                }
                if (list.getAssignments() != null) {
                    // Reversing makes the last Variable in the document execute first: elements X,
                    // Y, Z run as Z, Y, X.
                    Collections.reverse(list.getAssignments());
                }
            }
        } catch (XMLStreamException ex) {
            // Malformed XML is reported as SyntaxException, the same type the text parser throws.
            // A failure while closing the reader is only logged.
            throw new SyntaxException(ex);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (XMLStreamException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }

        return list;
    }

    /**
     * A missing Cod attribute yields a null name, which is logged as a warning rather than
     * rejected.
     */
    private static VariableName createVariableName(StartElement element) {
        Attribute codAttribute = element.getAttributeByName(new QName(COD_ATTRIBUTE_NAME));
        if (null == codAttribute) {
            LOGGER.warning("Cod attribute not found in element");
            return null;
        } else {
            return new VariableName(codAttribute.getValue());
        }
    }

    private static VariableValue createVariableValue(StartElement element) {
        Attribute valueAttribute = element.getAttributeByName(new QName(VALUE_ATTRIBUTE_NAME));
        // A missing Value attribute yields a null value.
        return null == valueAttribute ? null : new VariableValue(valueAttribute.getValue());
    }

    public static void executeAssigment(String expr, VariableContext context) {
        compile(expr).execute(context);
    }

    public static Map<String, String> readMapFromTag(String xmlFragment, String tag) {
        if (xmlFragment == null) {
            throw new SyntaxException("Unparsable String: " + xmlFragment);
        }

        XMLEventReader reader = null;
        Map<String, String> map = new HashMap<>();
        try {

            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            reader = factory.createXMLEventReader(new StringReader(xmlFragment));
            if (null != moveUntilStartTag(reader, tag)) {
                StartElement element = null;
                while (null != (element = moveUntilStartTag(reader, VARIABLE_TAG))) {
                    VariableAssignment va = variableAssignment(element);
                    // Entries without a Cod attribute are skipped. A missing Value is stored as an
                    // empty string, and for a repeated Cod the last one in document order wins.
                    if (va != null && va.getVariableName() != null) {
                        String value = va.getVariableValue() != null ? va.getVariableValue().getValue() : "";
                        map.put(va.getVariableName().getValue(), value);
                        // The warning is logged for both an absent Value attribute and an empty
                        // one.
                        if (value.isEmpty()) {
                            LOGGER.log(Level.WARNING, "Value of variable {0} is null", va.getVariableName().getValue());
                        }
                    }
                }
            }

        } catch (XMLStreamException ex) {
            throw new SyntaxException(ex);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (XMLStreamException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        return map;
    }

    /**
     * Consumes events until a start element whose local name matches, ignoring any namespace.
     * Returns null once the reader is exhausted, and the events passed over cannot be read again.
     */
    private static StartElement moveUntilStartTag(XMLEventReader reader, String tagName) throws XMLStreamException {

        StartElement se = null;

        while (reader.hasNext()) {
            XMLEvent nextEvent = reader.nextEvent();
            if (nextEvent.isStartElement() && tagName.equals(nextEvent.asStartElement().getName().getLocalPart())) {
                se = nextEvent.asStartElement();
                break;
            }
        }

        return se;
    }

    private static VariableAssignment variableAssignment(StartElement element) {

        VariableAssignment ass = new VariableAssignment();

        ass.setVariableName(createVariableName(element));
        ass.setVariableValue(createVariableValue(element));

        return ass;
    }
}
