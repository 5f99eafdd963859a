package com.alvavel.forum.plugin.info;

import cn.js.fan.base.BaseConfig;
import cn.js.fan.cache.jcs.RMCache;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.util.XMLProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reads and edits config_info.xml. Info types live under <alltype> as <type
 * code="..."><name>...</name></type>, and the type list is cached in RMCache group "CONFIGGROUP"
 * under "infoTypes".
 */
public class InfoConfig extends BaseConfig {
	RMCache rmCache;
	private XMLProperties properties;
	private final String CONFIG_FILENAME = "config_info.xml";
	private String cfgpath;
	Logger logger;
	Document doc = null;
	Element root = null;

	  /**
	   * <p>Method: InfoConfig</p>
	   * <p>Description: according to the default filename, get and read the config file</p>
	   */
	public InfoConfig() {
		rmCache = RMCache.getInstance();

		// Precondition: config_info.xml must be on the class path, since getResource returns null
		// when it is not.
		URL cfgURL = getClass().getClassLoader().getResource(CONFIG_FILENAME);
		cfgpath = cfgURL.getFile();
		// Decodes URL escapes such as %20 so the path can be opened as a file.
		cfgpath = URLDecoder.decode(cfgpath);

		properties = new XMLProperties(cfgpath);
		logger = Logger.getLogger(InfoConfig.class.getName());

		SAXBuilder sb = new SAXBuilder();
		// Later methods rely on root. A parse or read failure is only logged and leaves doc and
		// root null.
		try (FileInputStream fin = new FileInputStream(cfgpath)) {
			doc = sb.build(fin);
			this.root = doc.getRootElement();
		} catch (JDOMException e) {
			logger.error("InfoConfig:" + e.getMessage());
		} catch (IOException e) {
			logger.error("InfoConfig:" + e.getMessage());
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Returns -65536 when the property is absent or not numeric.
	 */
	public int getIntProperty(String name) {
		String p = getProperty(name);
		if (StrUtil.isNumeric(p))
			return Integer.parseInt(p);
		else
			return -65536;
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	/**
	 * According to the type code, find a corresponding type name
	 * @param code
	 * @return
	 */
	public String getTypeName(String code) {
		// Tries the cache by code first, then scans the type list. An unknown code gives "".
		String typeName = null;
		try {
			typeName = (String)rmCache.getFromGroup(code, "CONFIGGROUP");
		}
		catch (Exception e) {
			logger.info("getTypeName1:" + e.getMessage());
		}
		if (typeName == null) { // not cached, look it up in the configured types
			Iterator ir = getAllType().iterator();
			while (ir.hasNext()) {
				InfoType it = (InfoType)ir.next();
				if (it.getCode().equals(code)) {
					return it.getName();
				}
			}
		}
		if (typeName == null)
			typeName = "";
		return typeName;
	}

	/**
	 * Drops only the cached type list, so the next getAllType rebuilds it from the document.
	 */
	public void refresh() {
		try {
			rmCache.remove("infoTypes", "CONFIGGROUP");
		}
		catch (Exception e) {
			logger.error("refresh:" + e.getMessage());
		}
	}

	/**
	 * Reads the vector of types from the cache; if it is not there,
	 * reads the types from the configuration file
	 * @return Vector contains all types of
	 */
	public Vector getAllType() {
		Vector v = null;
		try {
			v = (Vector)rmCache.getFromGroup("infoTypes", "CONFIGGROUP");
		}
		catch (Exception e) {
			logger.error("getAllType:" + e.getMessage());
		}
		// The list built here is not stored in the cache by this method, so every miss rebuilds it
		// from the in-memory document, not the file.
		if (v==null) { // not cached, read from the configuration file

			v = new Vector();
			// Requires an <alltype> element under the root. Each child becomes an InfoType from
			// its code attribute and <name> text.
			Element e = root.getChild("alltype");
			List list = e.getChildren();
			if (list != null) {
				Iterator ir = list.iterator();
				while (ir.hasNext()) {
					e = (Element)ir.next();

					InfoType it = new InfoType();
					String code = e.getAttributeValue("code");
					String name = e.getChildText("name");
					it.setCode(code);
					it.setName(name);
					v.addElement(it);
				}
			}
		}
		return v;
	}

	public String getAllTypeOptions() {
		String str = "";
		Iterator ir = getAllType().iterator();
		while (ir.hasNext()) {
			InfoType it = (InfoType)ir.next();
			// Options follow document order, and none is preselected.
			str += "<option value='" + it.getCode() + "'>" + it.getName() + "</option>";
		}
		return str;
	}

	/**
	 * Returns the root node of an XML document
	 * @return Element
	 */
	public Element getRoot() {
		return root;
	}

	/**
	 * Deletes a node in a config file
	 * @param code String
	 * @throws ErrMsgException
	 */
	public void del(String code) throws ErrMsgException {
		// Removes the first <type> whose code matches, writes the file, then clears the cache. An
		// unknown code leaves the file alone but still clears the cache.
		Element alltype = root.getChild("alltype");
		List list = alltype.getChildren();

		if (list != null) {
			Iterator ir = list.listIterator();

			while (ir.hasNext()) {
				Element child = (Element) ir.next();
				String ecode = child.getAttributeValue("code");
				if (ecode.equals(code)) {
					alltype.removeContent(child);
					writemodify();
					break;
				}
			}// end while
		}
		refresh();
	}

	/**
	 * Add node node
	 * @param code String
	 * @param name String
	 */
	public void add(String code, String name) throws ErrMsgException {
		// No check for an existing code. A repeated code adds a second entry, and getTypeName then
		// matches the first one.
		Element alltype = root.getChild("alltype");
		List list = alltype.getChildren();

		Element type = new Element("type");

		Attribute code1 = new Attribute("code",code);
		type.setAttribute(code1);
		Element name1 = new Element("name");
		name1.setText(name);
		type.addContent(name1);
		// The children list is live, so adding to it attaches the element to <alltype> in the
		// document.
		list.add(type);
		writemodify();
		refresh();
	}

	/**
	 * Modify the name of the node in the configuration file
	 * @param code String
	 * @param newName String
	 */
	public void modify(String code, String newName) throws ErrMsgException {
		Element alltype = root.getChild("alltype");
		List list = alltype.getChildren();
		if (list != null) {
			Iterator ir = list.listIterator();
			while (ir.hasNext()) {
				Element child = (Element) ir.next();
				String ecode = child.getAttributeValue("code");
				if (ecode.equals(code)) {
					child.getChild("name").setText(newName);
					writemodify();
					break;
				}
			}// end while
		}
		refresh();
	}

	/**
	 * write changes
	 */
	public void writemodify() throws ErrMsgException {
		// Overwrites cfgpath with the whole document, pretty-printed with four-space indent in
		// UTF-8. A write error is logged and thrown to the caller.
		String indent = "    ";
		Format format = Format.getPrettyFormat();
		format.setIndent(indent);
		format.setEncoding("utf-8");
		XMLOutputter outp = new XMLOutputter(format);
		try (FileOutputStream fout = new FileOutputStream(this.cfgpath)) {
			outp.output(doc, fout);
		} catch (IOException e) {
			logger.error("writemodify:" + e.getMessage());
			throw new ErrMsgException(e.getMessage());
		}
	}

}
