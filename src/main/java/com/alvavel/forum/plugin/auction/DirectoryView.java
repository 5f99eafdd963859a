/*
 * Writes the commodity catalogue as HTML option elements by depth-first recursion from a leaf.
 */
package com.alvavel.forum.plugin.auction;

import java.util.Iterator;

/**
 * Writes the catalogue below a leaf as <option>s, indented by layer.
 */
public class DirectoryView {
	Leaf rootLeaf;

	public DirectoryView(Leaf rootLeaf) {
		this.rootLeaf = rootLeaf;
	}

	/**
	 * Appends the leaf and all leaves below it; rootLayer is the layer written without indent.
	 */
	public void ShowDirectoryAsOptionsToString(StringBuffer sb, Leaf leaf, int rootLayer) {
		String blank = "";
		// Adds two non-breaking spaces per layer below rootLayer: with rootLayer 1, a leaf at
		// layer 3 gets four.
		for (int i = rootLayer; i < leaf.getLayer(); i++)
			blank += "&nbsp;&nbsp;";
		sb.append("<option value='" + leaf.getCode() + "'>" + blank + leaf.getName() + "</option>");
		// Each leaf runs one query through getChildren, so a tree of n leaves costs n queries.
		Iterator ir = leaf.getChildren().iterator();
		while (ir.hasNext())
			ShowDirectoryAsOptionsToString(sb, (Leaf) ir.next(), rootLayer);
	}
}
