/*
 * Looks up a forum message by id through the cached lookup of a new MsgDb.
 */
package com.alvavel.forum;

public class MsgMgr {
	public MsgMgr() {
	}

	public MsgDb getMsgDb(long id) {
		MsgDb md = new MsgDb();
		return md.getMsgDb(id);
	}
}
