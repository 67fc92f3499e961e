<%@ page contentType="text/javascript; charset=UTF-8" pageEncoding="UTF-8"
    import="com.minovel.livechat.Util,com.minovel.livechat.chat.ChatBean,com.minovel.livechat.online.SessionUtil" %><%--
  What a page of the company's website loads, e.g.
  <script>document.write('<script src="http://HOST/livechat/visit.jsp?companyId=1&url=' + escape(location.href)
      + '&from=' + escape(document.referrer) + '"><\/script>');</script>
  It records the page view, shows the online/offline image linked to the chat, and invites the
  visitor to chat when the company welcomes him. While the page is open it reports again every
  20 seconds (again=1), so the visitor scan keeps him, and shows an agent's invitation once.
--%><%
String companyId = String.valueOf(ChatBean.getCompanyId(request.getParameter("companyId")));
String ip = request.getRemoteAddr();
SessionUtil sessions = SessionUtil.getInstance();
sessions.visit(session.getId(), ip, request.getParameter("from"), request.getParameter("url"),
        request.getHeader("User-Agent"));
String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
if (request.getParameter("again") == null) {
%>
document.write('<a href="<%= base %>/chat/customer.do?url=' + escape(location.href) + '" target="_blank">'
    + '<img border="0" src="<%= base %>/images/alive/livechat_<%= companyId %>.jpg?' + new Date().getTime() + '"></a>');
function livechatInvite() {
  if (confirm('Can we help you? Chat with us.')) window.open('<%= base %>/chat/customer.do?url=' + escape(location.href));
}
setInterval(function() {
  var report = document.createElement('script');
  report.src = '<%= base %>/visit.jsp?companyId=<%= companyId %>&again=1&url=' + escape(location.href) + '&t=' + new Date().getTime();
  document.getElementsByTagName('head')[0].appendChild(report);
}, 20000);
<% if (Util.needWelcome(companyId, ip)) { %>
setTimeout(livechatInvite, <%= Util.getWelcomeTimeout(companyId) %> * 1000);
<% }
}
if (sessions.isWelcome(ip)) {
  sessions.resetWelcome(ip); %>
livechatInvite();
<% } %>
