/*
 * Checks that FileUpload parses a multipart body into fields and file entries, and writes files
 * only when their extension is allowed. One text field and a JPG file part are parsed. Writing is
 * then tried against a fresh temp folder, first with only gif allowed and then with jpg as well.
 */
package com.alvavel.kit.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FileUploadTest {
	@Test
	public void readsFieldsAndWritesOnlyValidFiles() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/") {
			public String getContentType() {
				return "multipart/form-data; boundary=XyZ";
			}
		};
		req.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"userName\"\r\n\r\n张三\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"logo\"; filename=\"c:\\a\\logo.JPG\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\nimg\r\n--XyZ--\r\n").getBytes("UTF-8"));
		FileUpload fu = new FileUpload();
		assertEquals(1, fu.doUpload(null, req));
		assertEquals("张三", fu.getFieldValue("userName"));
		FileInfo fi = (FileInfo) fu.getFiles().get(0);
		// The extension is taken from the client path c:\a\logo.JPG and compared in lower case.
		assertEquals("jpg", fi.getExt());

		File dir = new File(System.getProperty("java.io.tmpdir"), "fu" + System.nanoTime());
		fu.setSavePath(dir.getPath());
		fu.setMaxFileSize(200);
		fu.setValidExtname(new String[] {"gif"});
		// With jpg not allowed, the write fails and no file is created in the save folder.
		assertFalse(fu.writeFile(true));
		assertEquals(0, dir.list().length);
		assertNotEquals("err_ext", fu.getErrMessage(req));

		fu.setValidExtname(new String[] {"gif", "jpg"});
		assertTrue(fu.writeFile(true));
		File f = new File(dir, fi.getDiskName());
		assertEquals("img", new String(Files.readAllBytes(f.toPath())));
		f.delete();
		dir.delete();

		// A request with no multipart content type does not give the success code 1.
		assertNotEquals(1, new FileUpload().doUpload(null, new MockHttpServletRequest()));
	}
}
