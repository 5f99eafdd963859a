/*
 * Runs a guestbook message through create, list, save with a reply, paging and delete against the
 * database. A user name made unique with nanoTime keeps rows from earlier runs out of the counts.
 */
package cn.js.fan.module.guestbook;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class MessageMgrTest {
	@Test
	public void postReplyListDelete() throws Exception {
		MessageMgr mm = new MessageMgr();
		String user = "gb" + System.nanoTime();
		assertTrue(mm.create("第一条", user, "127.0.0.1"));
		assertTrue(mm.create("第二条", user, "127.0.0.1"));

		String sql = "select id from guestbook where userName='" + user + "' order by id";
		Vector v = mm.list(sql, 0, 10);
		assertEquals(2, v.size());
		MessageDb first = (MessageDb) v.get(0);
		assertEquals("第一条", first.getContent());
		assertNotNull(first.getDate());
		// A new message has a post date but no reply date; the save below must set the reply date.
		assertNull(first.getReDate());

		assertTrue(mm.save(first.getId(), "第一条改", "回复"));
		MessageDb read = mm.getMessageDb(first.getId());
		assertEquals("第一条改", read.getContent());
		assertEquals("回复", read.getReply());
		assertEquals(user, read.getUserName());
		assertNotNull(read.getReDate());

		// Paging with arguments 1 and 1 over the user's two messages gives exactly one row.
		assertEquals(1, mm.list(sql, 1, 1).size());
		assertTrue(mm.del(first.getId()));
		// Deleting an id a second time fails, because the row is already gone.
		assertFalse(mm.del(first.getId()));
		v = mm.list(sql, 0, 10);
		assertEquals(1, v.size());
		assertEquals("第二条", ((MessageDb) v.get(0)).getContent());
	}
}
