/*
 * Plugin view that gives HTML for each position of the new-topic form.
 */
package com.alvavel.forum.plugin.base;

public interface IPluginViewAddMsg {
	String render(int position);

	boolean IsPluginBoard();
}
