/*
 * XML-bindable tree node that holds one TelbetixObjectDTO as its content and an ordered list of
 * child nodes of the same type, so a single root carries the whole tree.
 */
package com.telbetix.service.dto.tree;

import com.telbetix.service.dto.TelbetixDataStructureDTO;
import com.telbetix.service.dto.TelbetixObjectDTO;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(name="TelbetixTreeNode")
public class TelbetixTreeNodeDTO extends TelbetixDataStructureDTO{
	
	private static final long serialVersionUID = 1L;

	private TelbetixObjectDTO content;
	private List<TelbetixTreeNodeDTO> children = new LinkedList<>();

	
	public TelbetixObjectDTO getContent() {
		return content;
	}

	public void setContent(TelbetixObjectDTO content) {
		this.content = content;
	}

	public List<TelbetixTreeNodeDTO> getChildren() {
		return children;
	}

	public void setChildren(List<TelbetixTreeNodeDTO> children) {
		this.children = children;
	}

	/**
	 * Recurses through the children by way of their own toString, so the output grows with the
	 * whole subtree, and a cycle among the children would recurse until the stack overflows.
	 */
	@Override
	public String toString() {
		return "TelbetixTreeNodeDTO [content=" + content + ", children=" + children + "]";
	}
	
	
	
}
