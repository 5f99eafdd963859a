/*
 * Builds a UTF-8 plain-text message with JavaMail and sends it with Transport in one call; each
 * call creates its own Session.
 */
package cn.js.fan.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends one mail through an SMTP server. A failure is logged and returned as false.
 */
public class SendMail {
	Logger logger = Logger.getLogger(SendMail.class.getName());

	public boolean send(String server, int port, String user, String pwd, String to, String from,
			String subject, String body) {
		Properties props = new Properties();
		props.put("mail.smtp.host", server);
		props.put("mail.smtp.port", "" + port);
		// Connect and read timeouts of 10 seconds keep a stalled server from blocking the caller.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		// A null or empty user sends without SMTP login; any other user logs in with pwd.
		boolean auth = user != null && !user.equals("");
		props.put("mail.smtp.auth", "" + auth);
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			// to may hold several addresses separated by commas; a malformed address throws, and
			// the method returns false.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject, "utf-8");
			msg.setText(body, "utf-8");
			if (auth)
				Transport.send(msg, user, pwd);
			else
				Transport.send(msg);
			return true;
		} catch (Exception e) {
			logger.error("send to " + to + ":" + e.getMessage());
			return false;
		}
	}
}
