/*
 * Reads the forum's score units from config_score.xml once and keeps them in a static list shared
 * by all instances. getScoreUnit searches that list in order.
 */
package com.alvavel.forum.plugin;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The score units (currencies) of the forum, read once from config_score.xml on the class path:
 * <score code=".." exchange="true|false" real="true|false"><name/><danWei/></score>.
 */
public class ScoreMgr {
	static Logger logger = Logger.getLogger(ScoreMgr.class.getName());
	/**
	 * Shared by every ScoreMgr and null until the first getAllScore call fills it.
	 */
	static Vector units;

	public ScoreMgr() {
	}

	/**
	 * The whole load runs inside this synchronized method, and later calls return the same Vector
	 * without reading the file again.
	 */
	public synchronized Vector getAllScore() {
		if (units == null) {
			Vector v = new Vector();
			try {
				InputStream in = ScoreMgr.class.getClassLoader().getResourceAsStream("config_score.xml");
				Element root = new SAXBuilder().build(in).getRootElement();
				in.close();
				Iterator ir = root.getChildren("score").iterator();
				while (ir.hasNext()) {
					Element e = (Element) ir.next();
					// exchange and real are true only for the exact attribute text true; any other
					// value, or a missing attribute, gives false.
					v.addElement(new ScoreUnit(e.getAttributeValue("code"), e.getChildText("name"), e.getChildText("danWei"),
							"true".equals(e.getAttributeValue("exchange")), "true".equals(e.getAttributeValue("real"))));
				}
			} catch (Exception e) {
				// After a failure is logged, the units read before it still become the list, and
				// the file is not read again.
				logger.error("getAllScore:" + e.getMessage());
			}
			units = v;
		}
		return units;
	}

	/**
	 * null when no unit has that code.
	 */
	public ScoreUnit getScoreUnit(String code) {
		Iterator ir = getAllScore().iterator();
		while (ir.hasNext()) {
			ScoreUnit su = (ScoreUnit) ir.next();
			// Codes are compared exactly, case included; when codes repeat, the first one in the
			// file wins.
			if (su.getCode().equals(code))
				return su;
		}
		return null;
	}
}
