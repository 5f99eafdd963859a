/*
 * Checks that deleting a topic removes its whole reply tree, replies to replies included, while an
 * unrelated topic survives.
 */
package com.alvavel.forum;

import static org.junit.Assert.*;

import org.junit.Test;

public class MsgDbTest {
	/**
	 * replyid -1 makes a topic; any other value makes a reply to that message.
	 */
	MsgDb post(long replyid) throws Exception {
		MsgDb md = new MsgDb();
		assertTrue(md.create("board", "user", "标题", "内容", replyid));
		return md;
	}

	@Test
	public void delTopicRemovesItsReplies() throws Exception {
		MsgDb topic = post(-1);
		MsgDb reply = post(topic.getId());
		MsgDb replyToReply = post(reply.getId());
		MsgDb other = post(-1);
		assertEquals(topic.getId(), topic.getRootid());
		// A reply to a reply still carries the topic's id as its rootid, not its parent's id.
		assertEquals(topic.getId(), replyToReply.getRootid());
		MsgMgr mm = new MsgMgr();
		assertEquals(reply.getId(), mm.getMsgDb(replyToReply.getId()).getReplyid());

		assertTrue(topic.delTopic(topic.getId(), false));
		assertFalse(mm.getMsgDb(topic.getId()).isLoaded());
		assertFalse(mm.getMsgDb(reply.getId()).isLoaded());
		assertFalse(mm.getMsgDb(replyToReply.getId()).isLoaded());
		assertTrue(mm.getMsgDb(other.getId()).isLoaded());
	}
}
