package it.zenviro.loocup.connector.reader;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

/**
 * Messaggio della risposta di una FUN: elemento Messaggio (Testo, TestoCompleto, Gravita, Modo, Tipo, Parametro, Codice)
 */
public class TelbeTixMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Gravita' del messaggio, attributo Gravita (codice numerico)
	 */
	public enum Gravity {
		INFO("10"), WARNING("30"), ERROR("50");

		private final String code;

		Gravity(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Gravita' dal codice: la piu' alta non superiore al codice; null se non numerico
		 */
		public static Gravity fromCode(String code) {
			// Null, blank, signed or non-digit codes give null. Surrounding spaces are ignored.
			if (code == null || !code.trim().matches("\\d+")) {
				return null;
			}
			// Digit strings too long for an int throw NumberFormatException.
			int value = Integer.parseInt(code.trim());
			// Codes below the first threshold still map to INFO. For example, 5 gives INFO, 35
			// gives WARNING and 99 gives ERROR.
			Gravity gravity = INFO;
			// This relies on the constants being declared in ascending code order, since the last
			// match wins.
			for (Gravity g : values()) {
				if (Integer.parseInt(g.code) <= value) {
					gravity = g;
				}
			}
			return gravity;
		}
	}

	/**
	 * Modo di presentazione del messaggio, attributo Modo
	 */
	public enum Mode {
		INFO, POPUP;

		public static Mode fromString(String mode) {
			for (Mode m : values()) {
				// Case and surrounding spaces are ignored. Null or unknown values give null.
				if (m.name().equalsIgnoreCase(mode == null ? "" : mode.trim())) {
					return m;
				}
			}
			return null;
		}
	}

	private TelbetixObject telbetixObject;
	private String message;
	private String fullMessage;
	private Gravity gravity;
	private Mode mode;

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFullMessage() {
		return fullMessage;
	}

	public void setFullMessage(String fullMessage) {
		this.fullMessage = fullMessage;
	}

	public Gravity getGravity() {
		return gravity;
	}

	public void setGravity(Gravity gravity) {
		this.gravity = gravity;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		return "TelbeTixMessage [gravity=" + gravity + ", mode=" + mode + ", message=" + message + "]";
	}
}
