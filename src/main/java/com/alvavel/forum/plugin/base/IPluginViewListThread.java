/*
 * Plugin view that gives HTML for each position of the thread list.
 */
package com.alvavel.forum.plugin.base;

public interface IPluginViewListThread {
	String render(int position);

	boolean IsPluginBoard();
}
