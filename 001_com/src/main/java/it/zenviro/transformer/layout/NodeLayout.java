package it.zenviro.transformer.layout;

import java.io.Serializable;

/**
 * Nodo di un layout: contenuto di tipo T (es. un gruppo di campi di input)
 */
public class NodeLayout<T> implements Serializable {

	private static final long serialVersionUID = 1L;
}
