/*
 * Reads and writes a range field whose value holds the minimum and maximum joined by a semicolon.
 */
package it.zenviro.transformer.smeupobj.input;

/**
 * Valori dei campi range: "minimo;massimo" nel valore del campo
 */
public class FieldHelper {

	private static final String RANGE_SEPARATOR = ";";
	private static final String RANGE_DEFAULT_VALUE = "0";

	public static String[] getSplitValue(InputField field) {
		// Splits on every semicolon, and String.split drops trailing empty parts, so "5;" gives a
		// single element.
		return field.getValue().split(RANGE_SEPARATOR);
	}

	public static String getRangeDefaultValue(InputField field) {
		return RANGE_DEFAULT_VALUE;
	}

	public static void setRangeMinValue(InputField field, String rangeMin) {
		field.setValue(rangeMin + RANGE_SEPARATOR + field.getRangeMax());
	}

	public static void setRangeMaxValue(InputField field, String rangeMax) {
		field.setValue(field.getRangeMin() + RANGE_SEPARATOR + rangeMax);
	}
}
