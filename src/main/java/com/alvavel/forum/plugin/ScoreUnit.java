/*
 * Holds one score unit as read from the configuration and hands out a Score bound to its code.
 */
package com.alvavel.forum.plugin;

public class ScoreUnit {
	private String code;
	private String name;
	private String danWei;
	private boolean exchange;
	private boolean real;

	public ScoreUnit(String code, String name, String danWei, boolean exchange, boolean real) {
		this.code = code;
		this.name = name;
		this.danWei = danWei;
		this.exchange = exchange;
		this.real = real;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * The unit word shown after an amount.
	 */
	public String getDanWei() {
		return danWei;
	}

	/**
	 * Whether it may be used as an auction currency.
	 */
	public boolean isExchange() {
		return exchange;
	}

	/**
	 * Real money is never paid automatically.
	 */
	public boolean isReal() {
		return real;
	}

	/**
	 * Returns a new Score on each call; it holds only the code, so separate instances behave
	 * alike.
	 */
	public Score getScore() {
		return new Score(code);
	}
}
