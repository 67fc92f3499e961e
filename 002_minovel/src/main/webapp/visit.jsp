<%@ page contentType="text/javascript; charset=UTF-8" pageEncoding="UTF-8"
    import="com.minovel.livechat.Util,com.minovel.livechat.chat.ChatBean,com.minovel.livechat.online.SessionUtil" %><%--
  What a page of the company's website loads, e.g.
  <script>document.write('<script src="http://HOST/livechat/visit.jsp?companyId=1&url=' + escape(location.href)
      + '&from=' + escape(document.referrer) + '"><\/script>');</script>
  It records the page view, shows the online/offline image linked to the chat, and invites the
  visitor to chat when the company welcomes him.
--%><%
String companyId = String.valueOf(ChatBean.getCompanyId(request.getParameter("companyId")));
String ip = request.getRemoteAddr();
SessionUtil.getInstance().visit(session.getId(), ip, request.getParameter("from"), request.getParameter("url"),
        request.getHeader("User-Agent"));
String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
%>
document.write('<a href="<%= base %>/chat/customer.do?url=' + escape(location.href) + '" target="_blank">'
    + '<img border="0" src="<%= base %>/images/alive/livechat_<%= companyId %>.jpg?' + new Date().getTime() + '"></a>');
<% if (Util.needWelcome(companyId, ip)) { %>
setTimeout(function() {
  if (confirm('Can we help you? Chat with us.')) window.open('<%= base %>/chat/customer.do?url=' + escape(location.href));
}, <%= Util.getWelcomeTimeout(companyId) %> * 1000);
<% } %>
