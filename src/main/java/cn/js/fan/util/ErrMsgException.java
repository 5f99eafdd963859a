/*
 * A checked exception that carries only its message text.
 */
package cn.js.fan.util;

/**
 * An error whose message is shown to the user.
 */
public class ErrMsgException extends Exception {
	public ErrMsgException(String msg) {
		super(msg);
	}
}
