/*
 * Exercises the info plugin against the database and its config file. It covers board registration
 * and rule rendering, adding, renaming and deleting info types, creating topics with a type,
 * privileges for the author, other users and masters, and refusals. The helpers build POST
 * requests whose session holds a user and an optional master flag. They also wrap a one-field
 * multipart form carrying the type code into a parsed FileUpload, and create topics on the test's
 * board.
 */
package com.alvavel.forum.plugin.info;

import static org.junit.Assert.*;

import cn.js.fan.util.ErrMsgException;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.forum.plugin.base.IPluginPrivilege;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.kit.util.FileUpload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class InfoUnitTest {
	InfoUnit unit = new InfoUnit();
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own board name and
	 * does not clash with earlier rows.
	 */
	String board = "info" + System.nanoTime();

	MockHttpServletRequest req(String user, boolean master) {
		// Overriding the content type makes FileUpload treat the body as multipart with boundary
		// B, which matches the delimiters written in form.
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/") {
			public String getContentType() {
				return "multipart/form-data; boundary=B";
			}
		};
		MockHttpSession s = new MockHttpSession();
		s.setAttribute(Privilege.SESSION_USER, user);
		if (master)
			s.setAttribute(Privilege.SESSION_MASTER, "true");
		r.setSession(s);
		return r;
	}

	FileUpload form(MockHttpServletRequest r, String typeCode) throws Exception {
		// The body holds a single typeCode field, and an empty code is kept as an empty value.
		r.setContent(("--B\r\nContent-Disposition: form-data; name=\"typeCode\"\r\n\r\n" + typeCode
				+ "\r\n--B--\r\n").getBytes("UTF-8"));
		FileUpload fu = new FileUpload();
		assertEquals(1, fu.doUpload(null, r));
		return fu;
	}

	MsgDb topic(String user, long replyid) throws Exception {
		MsgDb md = new MsgDb();
		assertTrue(md.create(board, user, "标题", "内容", replyid));
		return md;
	}

	@Test
	public void boardIsRegisteredShownAndRemoved() throws Exception {
		assertFalse(unit.isPluginBoard(board));
		InfoBoardDb ib = new InfoBoardDb();
		assertTrue(ib.create(board, "旧规则"));
		assertTrue(unit.isPluginBoard(board));
		ib = ib.getInfoBoardDb(board);
		// The rule is saved with bracket tags, and the list view is expected to render them as
		// HTML bold tags.
		ib.setBoardRule("[b]新规则[/b]");
		assertTrue(ib.save());
		IPluginUI ui = unit.getUI(req("u", false), null, null);
		assertEquals("<b>新规则</b>", ui.getViewListThread(board).render(0));
		assertTrue(ib.getInfoBoardDb(board).del());
		assertFalse(unit.isPluginBoard(board));
	}

	@Test
	public void typesAreAddedRenamedAndDeletedInTheFile() throws Exception {
		// The test edits the real config_info.xml on the classpath, so its original bytes are kept
		// and written back in the outer finally.
		Path p = Paths.get(getClass().getClassLoader().getResource("config_info.xml").toURI());
		byte[] orig = Files.readAllBytes(p);
		String code = "t" + System.nanoTime();
		try {
			InfoConfig ic = new InfoConfig();
			ic.add(code, "换物");
			assertEquals("换物", new InfoConfig().getTypeName(code));
			ic.modify(code, "赠送");
			assertTrue(new InfoConfig().getAllTypeOptions().endsWith("<option value='" + code + "'>赠送</option>"));
			ic.del(code);
			// A deleted code gives an empty name, while the built-in sell type stays in place.
			assertEquals("", new InfoConfig().getTypeName(code));
			assertEquals("出售", new InfoConfig().getTypeName("sell"));
			// Replacing the file with a directory of the same name makes the next write fail, and
			// add must then raise ErrMsgException. The inner finally removes the directory so the
			// original file can be restored.
			Files.delete(p);
			Files.createDirectory(p);
			try {
				ic.add(code, "换物");
				fail();
			} catch (ErrMsgException e) {
			} finally {
				Files.delete(p);
			}
		} finally {
			Files.write(p, orig);
		}
	}

	@Test
	public void topicKeepsItsTypeAndAnswersPrivileges() throws Exception {
		new InfoBoardDb().create(board, "");
		String user = "author" + System.nanoTime();
		MockHttpServletRequest r = req(user, false);
		MockHttpServletRequest other = req("other", false);
		IPluginPrivilege pv = unit.getPrivilege();
		IPluginMsgAction ma = unit.getMsgAction();
		IPluginUI ui = unit.getUI(r, null, null);
		assertTrue(pv.canAddNew(r, board));
		assertTrue(ui.getViewAddMsg(board).render(1).contains("<option value='sell'>出售</option>"));

		// A reply id of -1 creates a root topic, and passing md's id further down makes a reply to
		// it.
		MsgDb md = topic(user, -1);
		assertTrue(ma.AddNew(null, r, md, form(r, "sell")));
		assertEquals(user, new InfoDb().getInfoDb(md.getId()).getUserName());
		assertEquals("信息类别：出售", ui.getViewShowMsg(board, md).render(1));
		assertTrue(ui.getViewEditMsg(board, md.getId()).render(1).contains("<option value='sell' selected>"));

		assertTrue(pv.canAddReply(r, board, md.getId()));
		assertTrue(((InfoPrivilege) pv).isOwner(r, md.getId()));
		assertFalse(((InfoPrivilege) pv).isOwner(other, md.getId()));
		assertTrue(pv.canEdit(r, md));
		assertFalse(pv.canEdit(other, md));
		MsgDb reply = topic("other", md.getId());
		// The topic author may manage another user's reply to it. Another user may not manage the
		// author's topic, but a session marked as master may.
		assertTrue(pv.canManage(r, reply.getId()));
		assertFalse(pv.canManage(other, md.getId()));
		assertTrue(pv.canManage(req("master", true), md.getId()));

		assertTrue(ma.editTopic(null, r, md, form(r, "buy")));
		assertEquals("buy", new InfoDb(md.getId()).getTypeCode());
		assertTrue(ma.delTopic(null, r, md));
		assertFalse(new InfoDb().getInfoDb(md.getId()).isLoaded());
	}

	@Test
	public void refusesUnregisteredBoardAndMissingType() throws Exception {
		MockHttpServletRequest r = req("u", false);
		try {
			// Before its InfoBoardDb row exists, the board is refused with an error rather than a
			// false result.
			unit.getPrivilege().canAddNew(r, board);
			fail();
		} catch (ErrMsgException e) {
			assertEquals("该版块不是信息版块！", e.getMessage());
		}
		new InfoBoardDb().create(board, "");
		MsgDb md = topic("u", -1);
		try {
			unit.getMsgAction().AddNew(null, r, md, form(r, ""));
			fail();
		} catch (ErrMsgException e) {
			assertEquals("请选择信息类别！", e.getMessage());
		}
		// When the type is refused, no InfoDb row is left behind for the topic.
		assertFalse(new InfoDb().getInfoDb(md.getId()).isLoaded());
	}
}
