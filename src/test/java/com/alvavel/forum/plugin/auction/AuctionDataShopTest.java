/*
 * Covers shop records. Deleting a shop also removes its folders and the topics, auction records
 * and price rows filed in them. Deleting a folder refiles its items under the default folder.
 * Uploading a logo replaces the old logo file. Each test makes its own user, so rows from other
 * runs don't collide.
 */
package com.alvavel.forum.plugin.auction;

import static com.alvavel.forum.plugin.auction.AuctionDataFixture.*;
import static org.junit.Assert.*;

import cn.js.fan.web.Global;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;

import java.io.File;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class AuctionDataShopTest {
	@Test
	public void shopCreateSaveDelTakesDirsAndTopics() throws Exception {
		String user = user("sh", 0);
		AuctionShopDb as = new AuctionShopDb();
		as.setUserName(user);
		as.setShopName("小店");
		assertTrue(as.create());
		as = as.getAuctionShopDb(user);
		assertEquals(user, as.getShopUserNameById(as.getId()));
		as.setShopName("大店");
		assertTrue(as.save());
		assertEquals("大店", new AuctionShopDb().getAuctionShopDb(user).getShopName());

		AuctionShopDirDb dir = dir(user, "d1");
		// sellType 1 with endDate 0 makes a sale filed under folder d1, so deleting the shop has
		// to reach it through the folder.
		AuctionDb ad = auction(user, 1, 1, 0, "d1");

		assertTrue(as.del());
		assertFalse(new AuctionShopDb().getAuctionShopDb(user).isLoaded());
		assertFalse(dir.getAuctionShopDirDb(user, "d1").isLoaded());
		assertFalse(new MsgDb().getMsgDb(ad.getMsgRootId()).isLoaded());
		assertFalse(ad.getAuctionDb(ad.getMsgRootId()).isLoaded());
		assertEquals(0, new AuctionWorthDb().list(ad.getMsgRootId()).size());
	}

	@Test
	public void dirDelMovesItemsToDefault() throws Exception {
		String user = user("sh", 0);
		AuctionShopDirDb dir = dir(user, "d2");
		AuctionDb ad = auction(user, 1, 1, 0, "d2");
		assertTrue(dir.getAuctionShopDirDb(user, "d2").del());
		assertEquals(0, dir.list(user).size());
		// The item is not deleted with its folder; it is refiled under DEFAULT.
		assertEquals(AuctionShopDirDb.DEFAULT, ad.getAuctionDb(ad.getMsgRootId()).getShopDir());
	}

	@Test
	public void ownerReplacesLogo() throws Exception {
		String user = user("sh", 0);
		// A fresh temp folder stands in as the real path, with old.gif in it as the shop's current
		// logo.
		File root = new File(System.getProperty("java.io.tmpdir"), "logo" + System.nanoTime());
		File old = new File(root, "old.gif");
		root.mkdirs();
		old.createNewFile();
		AuctionShopDb as = new AuctionShopDb();
		as.setUserName(user);
		as.create();
		as = as.getAuctionShopDb(user);
		as.setLogo("old.gif");
		as.save();

		// The content type is overridden so the upload parser sees a multipart body with boundary
		// XyZ.
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/") {
			public String getContentType() {
				return "multipart/form-data; boundary=XyZ";
			}
		};
		req.getSession().setAttribute(Privilege.SESSION_USER, user);
		// The body holds a userName field and a logo file named a.jpg whose content is the three
		// bytes img.
		req.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"userName\"\r\n\r\n" + user + "\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"a.jpg\"\r\n\r\nimg\r\n--XyZ--\r\n").getBytes("UTF-8"));
		// Pointing the real path at the temp folder makes the logo be written there, so both the
		// old and the new file can be checked on disk.
		Global.setRealPath(root.getPath());
		assertTrue(new AuctionShopMgr().modifyLogo(new MockServletContext(), req));
		assertFalse(old.exists());
		String logo = new AuctionShopDb().getAuctionShopDb(user).getLogo();
		// The stored logo path starts with forum/upfile/jpg/ and, taken relative to the temp root,
		// names a file that exists.
		assertTrue(logo.startsWith("forum/upfile/jpg/"));
		assertTrue(new File(root, logo).exists());
	}

	/**
	 * Creates a folder and checks it is the user's only one; the tests later check that it
	 * disappears.
	 */
	static AuctionShopDirDb dir(String user, String code) throws Exception {
		AuctionShopDirDb dir = new AuctionShopDirDb();
		dir.setUserName(user);
		dir.setCode(code);
		dir.setDirName("目录");
		assertTrue(dir.create());
		assertEquals(1, dir.list(user).size());
		return dir;
	}
}
