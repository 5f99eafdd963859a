/*
 * Reads an XML file once with JDOM and serves its nested elements under dotted names; setProperty
 * changes the tree and writes the whole file back each time. Both accessors are synchronized on
 * the object, so a read never runs while another thread changes or writes the tree.
 */
package cn.js.fan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Properties kept in an XML file: the name "a.b.c" is the text of <a><b><c> under the root.
 */
public class XMLProperties {
	Logger logger = Logger.getLogger(XMLProperties.class.getName());
	String path;
	Document doc;

	public XMLProperties(String path) {
		this.path = path;
		try {
			doc = new SAXBuilder().build(new File(path));
		} catch (Exception e) {
			logger.error("XMLProperties:" + e.getMessage());
		}
	}

	/**
	 * Walks one child per name part, taking the first child with that name. With create set,
	 * missing parts are added, so setProperty("mail.smtp.host", ..) builds <mail><smtp><host> as
	 * needed. Without create, a missing part gives null.
	 */
	Element find(String name, boolean create) {
		Element e = doc.getRootElement();
		String[] names = name.split("\\.");
		for (int i = 0; i < names.length && e != null; i++) {
			Element child = e.getChild(names[i]);
			if (child == null && create) {
				child = new Element(names[i]);
				e.addContent(child);
			}
			e = child;
		}
		return e;
	}

	public synchronized String getProperty(String name) {
		Element e = find(name, false);
		return e == null ? null : e.getTextTrim();
	}

	public synchronized void setProperty(String name, String value) {
		find(name, true).setText(value);
		Format format = Format.getPrettyFormat();
		format.setEncoding("utf-8");
		try {
			OutputStream out = new FileOutputStream(path);
			new XMLOutputter(format).output(doc, out);
			out.close();
		} catch (IOException e) {
			logger.error("setProperty:" + e.getMessage());
		}
	}
}
