/*
 * Parses a multipart request with Commons FileUpload. Every form field value goes into a
 * name-to-Vector table, and every non-empty file part becomes a FileInfo whose bytes stay in
 * memory. The caller then sets the save path, size limits and allowed extensions and calls
 * writeFile, which checks the total size first and then each file. Each failure records an errKey,
 * which getErrMessage turns into text from res.kit.fileupload.
 */
package com.alvavel.kit.util;

import cn.js.fan.web.SkinUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * Reads a multipart form into memory (doUpload), then writes its files (writeFile) with the
 * limits and extensions set in between. Sizes are in KB.
 */
public class FileUpload {
	public static final int RET_SUCCESS = 1;
	public static final int RET_FAIL = -1;

	Logger logger = Logger.getLogger(FileUpload.class.getName());
	Hashtable fields = new Hashtable();
	Vector files = new Vector();
	/**
	 * 0 until doUpload runs, then whatever doUpload last returned.
	 */
	int ret = 0;
	String errKey = "";
	String savePath;
	/**
	 * The defaults are divided by 1024, so the multiplication by 1024 in writeFile cannot overflow
	 * a long.
	 */
	long maxFileSize = Long.MAX_VALUE / 1024;
	long maxAllFileSize = Long.MAX_VALUE / 1024;
	/**
	 * Empty by default, so writeFile refuses every file until setValidExtname is called.
	 */
	String[] validExtname = new String[0];

	public int doUpload(ServletContext application, HttpServletRequest request) {
		if (!ServletFileUpload.isMultipartContent(request)) {
			errKey = "err_not_multipart";
			return ret = RET_FAIL;
		}
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// With a threshold of Integer.MAX_VALUE each item is kept in memory rather than in a temp
		// file, and item.get() reads it from there.
		factory.setSizeThreshold(Integer.MAX_VALUE);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("UTF-8");
		try {
			Iterator ir = upload.parseRequest(request).iterator();
			while (ir.hasNext()) {
				FileItem item = (FileItem) ir.next();
				if (item.isFormField()) {
					// A repeated field name appends to the same Vector in arrival order, so
					// getFieldValue gives the first value and getFieldValues gives all of them.
					Vector values = (Vector) fields.get(item.getFieldName());
					if (values == null)
						fields.put(item.getFieldName(), values = new Vector());
					values.addElement(item.getString("UTF-8"));
				} else if (!item.getName().equals("")) {
					FileInfo fi = new FileInfo();
					// Backslashes are turned into slashes before File.getName, so a client path
					// such as dir\a.JPG gives a.JPG on any OS.
					fi.name = new File(item.getName().replace('\\', '/')).getName();
					int p = fi.name.lastIndexOf('.');
					// The text after the last dot, lower-cased: a.JPG gives jpg, x.tar.gz gives
					// gz, README gives "".
					fi.ext = p < 0 ? "" : fi.name.substring(p + 1).toLowerCase();
					fi.data = item.get();
					files.addElement(fi);
				}
			}
		} catch (Exception e) {
			// Any parse failure fails the whole upload, but fields and files read before the error
			// stay in the tables.
			logger.error("doUpload:" + e.getMessage());
			errKey = "err_upload";
			return ret = RET_FAIL;
		}
		return ret = RET_SUCCESS;
	}

	public int getRet() {
		return ret;
	}

	/**
	 * The first value of the field; null when the form has none.
	 */
	public String getFieldValue(String name) {
		Vector values = (Vector) fields.get(name);
		// A field sent twice still gives the value that arrived first.
		return values == null ? null : (String) values.elementAt(0);
	}

	/**
	 * Every value of the field, as ticked checkboxes give; null when the form has none.
	 */
	public String[] getFieldValues(String name) {
		Vector values = (Vector) fields.get(name);
		return values == null ? null : (String[]) values.toArray(new String[values.size()]);
	}

	public Vector getFiles() {
		return files;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setMaxAllFileSize(long maxAllFileSize) {
		this.maxAllFileSize = maxAllFileSize;
	}

	public void setValidExtname(String[] validExtname) {
		this.validExtname = validExtname;
	}

	/**
	 * Writes into the save path each file whose extension is valid and whose size is within the
	 * limit; randName stores it under a new unique name, else under its own. Nothing is written
	 * when all files together pass their limit. false when a file was left out.
	 */
	public boolean writeFile(boolean randName) {
		// The total is checked before anything is written. With maxAllFileSize 100, files of 60 KB
		// and 50 KB make 112640 bytes, more than 102400, so nothing is written.
		long all = 0;
		for (int i = 0; i < files.size(); i++)
			all += ((FileInfo) files.elementAt(i)).data.length;
		if (all > maxAllFileSize * 1024) {
			errKey = "err_all_size";
			return false;
		}
		boolean re = true;
		// Missing folders are created. If the folder can't be made, opening the stream fails and
		// each file ends as err_write.
		new File(savePath).mkdirs();
		// Each file is judged on its own. A bad one sets re to false and errKey, but the loop goes
		// on, so the other files are still written and errKey holds the last failure.
		for (int i = 0; i < files.size(); i++) {
			FileInfo fi = (FileInfo) files.elementAt(i);
			if (!isValidExt(fi.ext)) {
				errKey = "err_ext";
				re = false;
			} else if (fi.data.length > maxFileSize * 1024) {
				errKey = "err_file_size";
				re = false;
			} else {
				// A random name is the current millis, then a number below 100000, then the
				// extension: millis 123 and number 45 give 12345.jpg. Otherwise the client's file
				// name is used, and FileOutputStream overwrites any file of that name.
				String diskName = randName ? System.currentTimeMillis() + "" + (int) (Math.random() * 100000) + "." + fi.ext : fi.name;
				try (FileOutputStream out = new FileOutputStream(new File(savePath, diskName))) {
					out.write(fi.data);
					// Set only after a successful write, so diskName stays null for a file that
					// was skipped or failed.
					fi.diskName = diskName;
				} catch (IOException e) {
					logger.error("writeFile:" + e.getMessage());
					errKey = "err_write";
					re = false;
				}
			}
		}
		return re;
	}

	/**
	 * Case-insensitive, so an upper-case entry in validExtname still matches the lower-case ext
	 * that doUpload stores.
	 */
	boolean isValidExt(String ext) {
		for (int i = 0; i < validExtname.length; i++)
			if (validExtname[i].equalsIgnoreCase(ext))
				return true;
		return false;
	}

	public String getErrMessage(HttpServletRequest request) {
		// errKey is never cleared, so this gives the key of the last failure in doUpload or
		// writeFile, or "" if none has failed yet.
		return SkinUtil.LoadString(request, "res.kit.fileupload", errKey);
	}
}
