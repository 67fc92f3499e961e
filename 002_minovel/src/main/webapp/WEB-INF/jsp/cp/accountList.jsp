<%@ include file="header.jspf" %>
<h2>Accounts</h2>
<table border="1">
<tr><th>Account</th><th>Name</th><th>Administrator</th><th></th></tr>
<c:forEach var="agent" items="${accountList}">
<tr><td><c:out value="${agent.account}"/></td><td><c:out value="${agent.name}"/></td>
<td>${agent.flag == '1' ? 'yes' : 'no'}</td>
<td><a href="${ctx}/cp/viewAccount.do?id=${agent.account}">Edit</a>
<a href="${ctx}/cp/accountList.do?type=delete&id=${agent.account}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/cp/viewAccount.do">Add an account</a></p>
</body></html>
