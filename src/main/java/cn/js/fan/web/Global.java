/*
 * Loads the site settings once, when the class is first used, into static fields that Conn and the
 * forum code read.
 */
package cn.js.fan.web;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The site's settings, read from global.properties on the class path.
 */
public class Global {
	public static String defaultDB;
	public static String dbHost, dbUser, dbPwd;
	public static int dbPort;
	public static String smtpServer, smtpUser, smtpPwd;
	public static int smtpPort;
	static String rootPath, realPath;

	static {
		Properties p = new Properties();
		try {
			// A missing or unreadable file is logged, and every setting keeps the default given
			// below.
			InputStream in = Global.class.getClassLoader().getResourceAsStream("global.properties");
			p.load(in);
			in.close();
		} catch (Exception e) {
			Logger.getLogger(Global.class.getName()).error("global.properties:" + e.getMessage());
		}
		defaultDB = p.getProperty("db.name", "forum");
		dbHost = p.getProperty("db.host", "localhost");
		// The port values are parsed outside the try, so a port that is not a number makes the
		// class fail to initialize.
		dbPort = Integer.parseInt(p.getProperty("db.port", "3306"));
		dbUser = p.getProperty("db.user", "root");
		dbPwd = p.getProperty("db.password", "");
		rootPath = p.getProperty("rootPath", "http://localhost:8080");
		realPath = p.getProperty("realPath", "src/main/webapp/");
		smtpServer = p.getProperty("smtp.server", "localhost");
		smtpPort = Integer.parseInt(p.getProperty("smtp.port", "25"));
		smtpUser = p.getProperty("smtp.user", "");
		smtpPwd = p.getProperty("smtp.password", "");
	}

	public static String getDbUrl(String dbName) {
		return "jdbc:mariadb://" + dbHost + ":" + dbPort + "/" + dbName;
	}

	/**
	 * The site's address, as links in mail and pages start with it.
	 */
	public static String getRootPath() {
		return rootPath;
	}

	/**
	 * The folder of the web application, ending with a slash.
	 */
	public static String getRealPath() {
		return realPath;
	}

	public static void setRealPath(String path) {
		// Adds the trailing slash when it is missing: "/srv/app" becomes "/srv/app/".
		realPath = path.endsWith("/") ? path : path + "/";
	}
}
