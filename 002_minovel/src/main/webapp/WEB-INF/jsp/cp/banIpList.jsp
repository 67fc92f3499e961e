<%@ include file="header.jspf" %>
<h2>Banned IPs</h2>
<ul>
<c:forEach var="banIp" items="${banIpList}">
<li><c:out value="${banIp.ip}"/> <a href="${ctx}/cp/banIpList.do?type=delete&id=${banIp.id}">Delete</a></li>
</c:forEach>
</ul>
<form method="post" action="${ctx}/cp/banIpSave.do">
<input type="hidden" name="add" value="true">
IP <input name="ip"> <input type="submit" value="Ban">
</form>
</body></html>
