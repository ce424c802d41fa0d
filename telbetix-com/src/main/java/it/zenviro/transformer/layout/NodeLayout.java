package it.zenviro.transformer.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nodo di un layout: contenuto di tipo T (es. un gruppo di campi di input) e nodi figli
 */
public class NodeLayout<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T content;
	/**
	 * Never null. Children are added in the order they close while reading.
	 */
	private final List<NodeLayout<T>> children = new ArrayList<>();

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public List<NodeLayout<T>> getChildren() {
		return children;
	}
}
