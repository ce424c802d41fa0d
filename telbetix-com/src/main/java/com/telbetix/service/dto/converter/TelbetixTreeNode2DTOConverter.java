/*
 * Recursively converts a tree node and its whole subtree to and from TelbetixTreeNodeDTO, carrying
 * only content, children and messages; other node properties, such as the columns and setup that
 * the gateway's complete method fills, are not transferred.
 */
package com.telbetix.service.dto.converter;

import com.telbetix.service.dto.tree.TelbetixTreeNodeDTO;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.LinkedList;
import java.util.List;

public class TelbetixTreeNode2DTOConverter extends Telbetix2DTOConverter {
	
	public TelbetixTreeNodeDTO convert(TelbetixTreeNode telbetixTreeNode) {
		TelbetixTreeNodeDTO telbetixTreeNodeDTO = new TelbetixTreeNodeDTO();
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		
		// Content is optional and converted only when present; otherwise the DTO's content stays
		// unset.
		if (null != telbetixTreeNode.getContent()) {
			telbetixTreeNodeDTO.setContent(telbetixObject2DTOConverter.convert(telbetixTreeNode.getContent()));
		}
		
		List<TelbetixTreeNodeDTO> childrenDTO = new LinkedList<TelbetixTreeNodeDTO>();
		for (TelbetixTreeNode child : telbetixTreeNode.getChildren()) {
			// Depth-first recursion keeps child order and nests as deep as the tree, one stack
			// frame per level.
			childrenDTO.add(convert(child));
		}

		telbetixTreeNodeDTO.setChildren(childrenDTO);

		telbetixTreeNodeDTO.setMessages(convertMessages(telbetixTreeNode.getMessages()));

		return telbetixTreeNodeDTO;
	}

	public TelbetixTreeNode convertBack(TelbetixTreeNodeDTO telbetixTreeNodeDTO) {
		
		TelbetixTreeNode telbetixTreeNode = new TelbetixTreeNode();
		TelbetixObject2DTOConverter telbetixObject2DTOConverter = new TelbetixObject2DTOConverter();
		
		if (null != telbetixTreeNodeDTO.getContent()) {
			telbetixTreeNode.setContent(telbetixObject2DTOConverter.convertBack(telbetixTreeNodeDTO.getContent()));
		}
		
		// The DTO's children list must be non-null, as it is iterated directly.
		for (TelbetixTreeNodeDTO child : telbetixTreeNodeDTO.getChildren()) {
			telbetixTreeNode.add(convertBack(child));
		}

		telbetixTreeNode.setMessages(convertMessagesBack(telbetixTreeNodeDTO.getMessages()));

		return telbetixTreeNode;
	}
}
