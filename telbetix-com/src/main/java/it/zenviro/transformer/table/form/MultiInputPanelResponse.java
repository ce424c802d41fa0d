package it.zenviro.transformer.table.form;

import java.util.ArrayList;
import java.util.List;

/**
 * Risposta di un aggiornamento di piu' form (una riga ciascuno): esito e messaggi comuni,
 * una InputPanelResponse per form nello stesso ordine
 */
public class MultiInputPanelResponse extends InputPanelResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * The caller fills this in form order; read matches entry i to form i.
	 */
	private final List<InputPanelResponse> responses = new ArrayList<>();

	public List<InputPanelResponse> getResponses() {
		return responses;
	}
}
