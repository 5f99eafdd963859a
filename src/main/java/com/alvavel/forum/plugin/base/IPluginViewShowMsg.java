/*
 * Plugin view that gives HTML for each position of a shown message.
 */
package com.alvavel.forum.plugin.base;

public interface IPluginViewShowMsg {
	String render(int position);

	boolean IsPluginBoard();
}
