/*
 * Replaces a shop's logo from a multipart upload. modifyLogo parses the request first, takes the
 * target user from the form field userName and allows the change only for that user or a master
 * login. On a successful upload the old logo file is deleted. The first uploaded file is then
 * written under a path of the form forum/upfile/<ext>/<year>/<month>/ and saved as the shop logo,
 * or the logo is cleared if no file came. The target user stays in the userName field after the
 * call.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.Global;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.Privilege;
import com.alvavel.kit.util.FileInfo;
import com.alvavel.kit.util.FileUpload;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuctionShopMgr {
	Logger logger = Logger.getLogger(AuctionShopMgr.class.getName());

	public AuctionShopMgr() {
	}
	
	private String userName;

	/**
	 * Synchronized on the manager instance, which also guards the userName field written below.
	 */
	public synchronized boolean modifyLogo(ServletContext application,
			HttpServletRequest request) throws ErrMsgException {
		String logo = "";
		FileUpload fileupload = new FileUpload();
		boolean re = false;
		int ret = 0;
		try {
			// doUpload must run first, because form fields such as userName can only be read from
			// the parsed upload.
			ret = fileupload.doUpload(application, request);
		} catch (Exception e) {
			logger.error("modifyLogo: " + e.getMessage());
			throw new ErrMsgException(e.getMessage());
		}				
		userName = StrUtil.getNullStr(fileupload.getFieldValue("userName"));
		if (userName.equals("")) {
			throw new ErrMsgException(SkinUtil.LoadString(request, "res.forum.plugin.auction", "err_userName"));
		}
		
		Privilege privilege = new Privilege();
		String user = Privilege.getUser(request);
		// Throws the literal text pvg_invalid, not a looked-up resource string.
		if (!userName.equals(user) && !privilege.isMasterLogin(request))
			throw new ErrMsgException("pvg_invalid");	
		
		AuctionShopDb as = new AuctionShopDb();
		as = as.getAuctionShopDb(userName);
		// Any result other than 1 throws with the uploader's error message, and the shop is left
		// unchanged.
		if (fileupload.getRet() == 1) {
			// 删除原文件
			try {
				// Failures while deleting the old file are logged at info level and ignored. The
				// old file is removed even when no new file follows and the logo is then cleared.
				String slogo = StrUtil.getNullString(as.getLogo());
				if (!slogo.equals("")) {
					String rootpath = Global.getRealPath();
					File file = new File(rootpath + as.getLogo());
					file.delete();
				}
			} catch (Exception e) {
				logger.info(e.getMessage());
			}
			
			Vector v = fileupload.getFiles();
			FileInfo fi = null;
			if (v.size() > 0) {
				// Only the first uploaded file is used.
				fi = (FileInfo)v.get(0);
			}
			String vpath = "";
			if (fi != null) {
				Calendar cal = Calendar.getInstance();
				String year = "" + cal.get(Calendar.YEAR);
				// Calendar months start at 0, so March gives "3", with no zero padding.
				String month = "" + (cal.get(Calendar.MONTH) + 1);
				vpath = "forum/upfile/" + fi.getExt() + "/" + year + "/" + month + "/";

			String filepath = Global.getRealPath() + vpath;
			// The save path, size limits and allowed extensions are set on the uploader before
			// writeFile stores the file.
			fileupload.setSavePath(filepath);
			fileupload.setMaxAllFileSize(600); // 总的上传文件的大小
			fileupload.setMaxFileSize(200); // 单个上传文件允许的大小

			String[] ext = {"gif", "jpg", "png", "jpeg"};
			fileupload.setValidExtname(ext); // 上传文件扩展名

			fileupload.writeFile(true);

			logo = fi.getDiskName();
			// The stored logo path is relative, which is why the deletion above prefixes
			// Global.getRealPath().
			logo = vpath + logo;
			
			as.setLogo(logo);
			re = as.save();
			
			} else {
				logo = "";
				as.setLogo(logo);
				re = as.save();
			}
									
		}
		else {
			throw new ErrMsgException(fileupload.getErrMessage(request));
		}
		
		return re;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}

}
