/*
 * Plugin view that gives HTML for each position of the edit form.
 */
package com.alvavel.forum.plugin.base;

public interface IPluginViewEditMsg {
	String render(int position);

	boolean IsPluginBoard();
}
