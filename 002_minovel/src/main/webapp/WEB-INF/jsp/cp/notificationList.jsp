<%@ include file="header.jspf" %>
<h2>GTalk notification accounts</h2>
<c:if test="${configed == false}"><p>Set the company's Gmail account first (Company).</p></c:if>
<table border="1">
<tr><th>Agent</th><th>GTalk account</th><th></th></tr>
<c:forEach var="notification" items="${notificationList}">
<tr><td><c:out value="${accountMap[notification.agent]}"/> (<c:out value="${notification.agent}"/>)</td>
<td><form method="post" action="${ctx}/cp/notificationSave.do" style="display:inline">
<input type="hidden" name="add" value="false"><input type="hidden" name="id" value="${notification.id}">
<input type="hidden" name="account" value="<c:out value='${notification.agent}'/>">
<input name="im_account" value="<c:out value='${notification.imAccount}'/>"> <input type="submit" value="Change"></form></td>
<td><a href="${ctx}/cp/notificationList.do?type=delete&id=${notification.id}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/cp/notificationView.do">Add an account</a></p>
</body></html>
