<%@ page contentType="text/html;charset=utf-8" import="cn.js.fan.util.*,com.alvavel.forum.*,com.alvavel.forum.plugin.base.*,com.alvavel.forum.plugin.auction.*,com.alvavel.forum.plugin.info.*,com.alvavel.kit.util.FileUpload"%>
<%--
  The example host page: the part of the forum that hosts the plug-ins, and no more.
  A plain stand-in of the forum's sign-in puts the user (and the master flag) into the session.
--%>
<%!
IPluginUnit getUnit(String code) {
	if ("auction".equals(code)) return new AuctionUnit();
	if ("info".equals(code)) return new InfoUnit();
	return null;
}
%>
<%
request.setCharacterEncoding("utf-8");
String op = StrUtil.getNullStr(request.getParameter("op"));
String plugin = StrUtil.getNullStr(request.getParameter("plugin"));
String board = StrUtil.getNullStr(request.getParameter("board"));
String msgIdStr = StrUtil.getNullStr(request.getParameter("msgId"));
String result = "";
try {
	if (!op.equals("") && !op.equals("login") && Privilege.getUser(request) == null)
		throw new ErrMsgException("not signed in");
	if (op.equals("login")) {
		session.setAttribute(Privilege.SESSION_USER, request.getParameter("user"));
		session.setAttribute(Privilege.SESSION_MASTER, "" + "true".equals(request.getParameter("master")));
		result = "signed in: " + Privilege.getUser(request);
	} else if (op.equals("add") || op.equals("edit") || op.equals("logo")) {
		if (op.equals("logo")) {
			result = "modifyLogo: " + new AuctionShopMgr().modifyLogo(application, request);
		} else {
			FileUpload fu = new FileUpload();
			if (fu.doUpload(application, request) != 1)
				throw new ErrMsgException(fu.getErrMessage(request));
			plugin = fu.getFieldValue("plugin");
			board = fu.getFieldValue("board");
			IPluginUnit unit = getUnit(plugin);
			if (op.equals("add")) {
				if (!unit.getPrivilege().canAddNew(request, board))
					throw new ErrMsgException("canAddNew: false");
				MsgDb md = new MsgDb();
				md.create(board, Privilege.getUser(request), fu.getFieldValue("title"), fu.getFieldValue("content"), -1);
				msgIdStr = "" + md.getId();
				try {
					result = "AddNew: " + unit.getMsgAction().AddNew(application, request, md, fu) + ", topic " + md.getId();
				} catch (ErrMsgException e) {
					md.delTopic(md.getId(), true);
					msgIdStr = "";
					throw e;
				}
			} else {
				msgIdStr = fu.getFieldValue("msgId");
				MsgDb md = new MsgDb().getMsgDb(Long.parseLong(msgIdStr));
				if (!unit.getPrivilege().canEdit(request, md))
					throw new ErrMsgException("canEdit: false");
				result = "editTopic: " + unit.getMsgAction().editTopic(application, request, md, fu);
			}
		}
	} else if (op.equals("del")) {
		IPluginUnit unit = getUnit(plugin);
		long id = Long.parseLong(msgIdStr);
		if (!unit.getPrivilege().canManage(request, id))
			throw new ErrMsgException("canManage: false");
		MsgDb md = new MsgDb().getMsgDb(id);
		result = "delTopic: " + unit.getMsgAction().delTopic(application, request, md) + ", forum topic: " + md.delTopic(id, true);
		msgIdStr = "";
	} else if (op.equals("buy")) {
		AuctionWorthDb aw = new AuctionWorthDb().getAuctionWorthDb(ParamUtil.getInt(request, "worthId"));
		int count = ParamUtil.getInt(request, "count");
		if (count < 1)
			throw new ErrMsgException(AuctionSkin.LoadString(request, "err_count"));
		result = "makeOrderForSell: " + new AuctionOrderDb().makeOrderForSell(aw, Privilege.getUser(request), count);
	} else if (op.equals("judgeSeller") || op.equals("judgeBuyer")) {
		AuctionOrderDb ao = new AuctionOrderDb().getAuctionOrderDb(ParamUtil.getInt(request, "orderId"));
		AuctionOrderMgr aom = new AuctionOrderMgr();
		result = op + ": " + (op.equals("judgeSeller") ? aom.judgeSellerScore(request, ao) : aom.judgeBuyerScore(request, ao));
	}
} catch (ResKeyException e) {
	result = "error: " + e.getMessage(request);
} catch (Exception e) {
	result = "error: " + e.getMessage();
}
IPluginUnit unit = getUnit(plugin);
%>
<html>
<head><title>plug-in host</title><script src="plugin/auction/script.js"></script></head>
<body>
<p>user: <%=Privilege.getUser(request)%> <%=result%></p>
<form method=get>op <input name=op value=login> user <input name=user> master <input name=master value=false>
 plugin <input name=plugin value="<%=plugin%>"> board <input name=board value="<%=board%>"> msgId <input name=msgId value="<%=msgIdStr%>">
 worthId <input name=worthId> count <input name=count value=1> orderId <input name=orderId> score <input name=score> score1 <input name=score1>
 <input type=submit></form>
<form method=post action="index.jsp?op=logo" enctype="multipart/form-data">shop logo of <input name=userName> <input type=file name=logo> <input type=submit></form>
<% if (unit != null && unit.isPluginBoard(board)) {
	IPluginUI ui = unit.getUI(request, response, out); %>
<h3>list</h3><%=ui.getViewListThread(board).render(0)%>
<h3>add</h3>
<form name=addform method=post action="index.jsp?op=add" enctype="multipart/form-data">
<input type=hidden name=plugin value="<%=plugin%>"><input type=hidden name=board value="<%=board%>">
<%=ui.getViewAddMsg(board).render(0)%><br>title <input name=title><br>content <textarea name=content></textarea><br>
<%=ui.getViewAddMsg(board).render(1)%><input type=submit></form>
<% if (!msgIdStr.equals("")) {
	long msgId = Long.parseLong(msgIdStr);
	MsgDb md = new MsgDb().getMsgDb(msgId); %>
<h3>show <%=msgId%></h3><%=ui.getViewShowMsg(board, md).render(0)%><%=ui.getViewShowMsg(board, md).render(1)%>
<h3>edit</h3>
<form name=editform method=post action="index.jsp?op=edit" enctype="multipart/form-data">
<input type=hidden name=plugin value="<%=plugin%>"><input type=hidden name=board value="<%=board%>"><input type=hidden name=msgId value="<%=msgId%>">
<%=ui.getViewEditMsg(board, msgId).render(0)%><%=ui.getViewEditMsg(board, msgId).render(1)%><input type=submit></form>
<h3>reply</h3><%=ui.getViewAddReply(board, msgId).render(0)%><%=ui.getViewAddReply(board, msgId).render(1)%>
<p><a href="index.jsp?op=del&plugin=<%=plugin%>&board=<%=board%>&msgId=<%=msgId%>">delete</a></p>
<% } } %>
</body>
</html>
