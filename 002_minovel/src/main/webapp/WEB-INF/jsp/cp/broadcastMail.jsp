<%@ include file="header.jspf" %>
<h2>Mail boxes</h2>
<table border="1">
<tr><th>Mail box</th><th>Name</th><th>SMTP server</th><th>POP3 server</th></tr>
<c:forEach var="box" items="${mailBoxList}">
<tr><td><c:out value="${box.mailAccount}"/></td><td><c:out value="${box.nickName}"/></td>
<td><c:out value="${box.smtpServer}"/></td><td><c:out value="${box.pop3Server}"/></td></tr>
</c:forEach>
</table>
</body></html>
