/*
 * Runs guestbook operations by id or by field values; each call builds a throwaway MessageDb and
 * hands the work to it. del and save first load the stored row through getMessageDb, so save keeps
 * userName, ip and shopCode and replaces only content and reply.
 */
package cn.js.fan.module.guestbook;

import cn.js.fan.util.ErrMsgException;

import java.util.Vector;

import org.apache.log4j.Logger;

public class MessageMgr {
    Logger logger = Logger.getLogger(MessageMgr.class.getName());

    public MessageMgr() {
    }

    public MessageDb getMessageDb(int id) {
        MessageDb md = new MessageDb();
        return md.getMessageDb(id);
    }

    public boolean create(String content, String userName, String ip) throws
            ErrMsgException {
        MessageDb msg = new MessageDb();
        msg.setContent(content);
        msg.setUserName(userName);
        msg.setIp(ip);
        return msg.create();
    }

    public boolean del(int id) throws ErrMsgException {
        MessageDb msg = new MessageDb();
        msg = msg.getMessageDb(id);
        // An id with no row still yields an object carrying that id, so del returns false instead
        // of throwing.
        return msg.del();
    }

    public boolean save(int id, String content, String reply) throws
            ErrMsgException {
        MessageDb msg = new MessageDb();
        msg = msg.getMessageDb(id);
        msg.setContent(content);
        msg.setReply(reply);
        return msg.save();
    }

    /**
     * sql, start and end are passed unchanged to the list method MessageDb inherits.
     */
    public Vector list(String sql,int start,int end) {
        MessageDb md = new MessageDb();
        return md.list(sql,start,end);
    }

}
