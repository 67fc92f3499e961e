<%@ include file="header.jspf" %>
<h2>Conference of <c:out value="${conference.account}"/>, <c:out value="${conference.startTime}"/></h2>
<table border="1">
<c:forEach var="message" items="${conference.messages}">
<tr><td><c:out value="${message.sendTime}"/></td><td><c:out value="${message.sender}"/></td><td><c:out value="${message.message}"/></td></tr>
</c:forEach>
</table>
</body></html>
