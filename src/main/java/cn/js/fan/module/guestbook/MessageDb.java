/*
 * Stores and reads guestbook messages in the guestbook table; initDB sets the table name, integer
 * primary key, cache and the SQL texts that the other methods run. The int constructor fills an
 * object from its row through load. save, del and create each open a Conn for the call, close it
 * in finally, and on success tell a MessageCache about the change. Creation and save times are
 * written as the current epoch milliseconds in string form.
 */
package cn.js.fan.module.guestbook;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.DateUtil;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class MessageDb extends ObjectDb {
	/**
	 * Pool name given to every Conn this class opens.
	 */
	String connname = Global.defaultDB;

	int id;
	private String content;
	String userName;
	String ip;
	private String reply;
    /**
     * Stays "default" unless setShopCode is called or load finds a row.
     */
    private String shopCode = "default";
    Logger logger = Logger.getLogger(MessageDb.class.getName());
	private java.util.Date lydate;
    private java.util.Date redate;


	public MessageDb() {
	}
	
	/**
	 * Reads the row with this id; if none matches, load leaves every field except id untouched.
	 */
	public MessageDb(int id) {
		this.id = id;
		load();
		init();
	}
	
	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getIp() {
		return ip;
	}

    public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public Date getDate() {
		return lydate;
	}

	public String getReply() {
		return reply;
	}

	public String getShopCode() {
		return shopCode;
	}

	public Date getLydate() {
		return lydate;
	}

	public Date getRedate() {
		return redate;
	}

	public Date getReDate() {
		return redate;
	}

	/**
	 * The bind order in create and save must match the placeholders here: content, userName, ip,
	 * lydate, shopCode for insert and content, reply, redate, id for update.
	 */
	public void initDB() {
    	this.tableName = "guestbook";
    	this.primaryKey = new PrimaryKey("id", PrimaryKey.TYPE_INT);
    	objectCache = new MessageCache(this);
    	
    	QUERY_DEL = "delete FROM guestbook WHERE id=?";
    	
    	QUERY_CREATE = "INSERT INTO guestbook (content, userName, ip, lydate, shopCode) VALUES (?,?,?,?,?)";   		    	
    	QUERY_LOAD = "SELECT id, content, userName, ip, lydate, reply, redate, shopCode FROM guestbook WHERE id=?";
    	QUERY_SAVE = "UPDATE guestbook SET content=?, reply=?, redate=? WHERE id=?";
      	isInitFromConfigDB = false;
	}

	public boolean save() throws ErrMsgException {
		Conn conn = new Conn(connname);
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(QUERY_SAVE);
			pstmt.setString(1, content);
			pstmt.setString(2, reply);
			// redate is always stamped with the save time, so a value given to setRedate is never
			// written.
			pstmt.setString(3, ""+System.currentTimeMillis());
			pstmt.setInt(4, id);
			// The cache is refreshed only when exactly one row changed; an id with no row returns
			// false and leaves the cache alone.
			if (conn.executePreUpdate() == 1) {
				MessageCache mc = new MessageCache(this);
				// primaryKey is reused as the cache key, so it must hold this id before
				// refreshSave.
				primaryKey.setValue(new Integer(id));
				mc.refreshSave(primaryKey);
				return true;
			} else
				return false;
		} catch (SQLException e) {
            logger.error(e.getMessage());
			throw new ErrMsgException("更新留言出错！");
		}
		finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
	}

	public void load() {
		Conn conn = new Conn(connname);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = conn.prepareStatement(QUERY_LOAD);
			pstmt.setInt(1, id);
			rs = conn.executePreQuery();
			if (rs.next()) {
				id = rs.getInt(1);
				content = rs.getString(2);
				userName = rs.getString(3);
				ip = rs.getString(4);
				// A lydate that DateUtil cannot parse leaves lydate null instead of failing the
				// load.
				try {
					lydate = DateUtil.parse(rs.getString(5));
				}
				catch (Exception e) {}
				reply = StrUtil.getNullString(rs.getString(6));
				String redateStr = rs.getString(7);
				// A null column skips parsing, so redate stays null.
				if (redateStr!=null) {
					try {
						redate = DateUtil.parse(rs.getString(7));
					}
					catch (Exception e) {}
				}
				shopCode = rs.getString(8);
                
				primaryKey.setValue(new Integer(id));
			}
		}
		catch (SQLException e) {
            logger.error(e.getMessage());
		}
        finally {
            if (rs!=null) {
				try	{
					rs.close();
				}
				catch (Exception e) {}
				rs = null;
			}
			if (conn!=null) {
				conn.close();
				conn = null;
			}
        }
	   }
	   
    public boolean del() throws ErrMsgException {
        Conn conn = null;
        try {
            conn = new Conn(connname);
            PreparedStatement pstmt = conn.prepareStatement(QUERY_DEL);
            pstmt.setInt(1, id);
            // As in save, only a single deleted row clears the cache entry and returns true.
            if (conn.executePreUpdate()==1)	{
                MessageCache mc = new MessageCache(this);
                primaryKey.setValue(new Integer(id));
                mc.refreshDel(primaryKey);
                return true;
            }
            else
                return false;
        }
        catch (SQLException e) {
            logger.error(e.getMessage());
            throw new ErrMsgException("删除出错！");
        }
        finally {
            if (conn!=null) {
                conn.close();
                conn = null;
            }
        }
    }

	public boolean create() throws ErrMsgException {
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement pstmt = conn.prepareStatement(QUERY_CREATE);
			pstmt.setString(1, content);
			pstmt.setString(2, userName);
			pstmt.setString(3, ip);
			pstmt.setString(4, ""+System.currentTimeMillis());
			pstmt.setString(5, shopCode);
			// The update count is ignored: create returns true whenever no SQLException is raised,
			// and refreshCreate gets no key because the new id is not read back.
			conn.executePreUpdate();
			
			MessageCache mc = new MessageCache(this);
			mc.refreshCreate();
		}
		catch (SQLException e) {
			logger.error("create:" + e.getMessage());
			throw new ErrMsgException("插入留言出错！");
		}
		finally {
            if (conn!=null) {
				conn.close();
				conn = null;
			}
        }
		return true;
	}

	public MessageDb getMessageDb(int id) {
		return new MessageDb(id);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	/**
	 * Neither date setter affects the database, since create stores the insert time and save the
	 * current time.
	 */
	public void setLydate(java.sql.Date lydate) {
		this.lydate = lydate;
	}

	public void setRedate(java.sql.Date redate) {
		this.redate = redate;
	}

    /**
     * Reads straight from the database through the int constructor, with no cache lookup in this
     * method.
     */
    public ObjectDb getObjectRaw(PrimaryKey pk){
        return new MessageDb(pk.getIntValue());
    }

}
