package it.zenviro.transformer.layout;

import java.io.Serializable;
import java.util.List;

/**
 * Layout letto da una risposta: un nodo per elemento Layout (un formato), null se la risposta non ne ha
 */
public class Layout<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is null, not empty, when the answer has no Layout element.
	 */
	private List<NodeLayout<T>> nodeLayouts;

	public List<NodeLayout<T>> getNodeLayouts() {
		return nodeLayouts;
	}

	public void setNodeLayouts(List<NodeLayout<T>> nodeLayouts) {
		this.nodeLayouts = nodeLayouts;
	}
}
