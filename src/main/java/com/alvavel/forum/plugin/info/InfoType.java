/*
 * Plain holder for one info type, filled through its setters and read when the edit form and the
 * topic view are built.
 */
package com.alvavel.forum.plugin.info;

/**
 * An info type of config_info.xml: its code and its name.
 */
public class InfoType {
	private String code;
	private String name;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
