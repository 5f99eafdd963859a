/*
 * Plugin view that gives HTML for each position of the reply form.
 */
package com.alvavel.forum.plugin.base;

public interface IPluginViewAddReply {
	String render(int position);

	boolean IsPluginBoard();
}
