<%@ include file="header.jspf" %>
<h2>Transcripts</h2>
<form method="get" action="${ctx}/cp/export.do">
From <input name="startDate" value="20260101"> to <input name="endDate" value="20261231"> (yyyyMMdd)
<input type="submit" value="Export to Excel">
</form>
<h3>Agents</h3>
<ul><c:forEach var="agent" items="${agentList}"><li><c:out value="${agent.name}"/> (<c:out value="${agent.account}"/>)</li></c:forEach></ul>
<h3>Issue category groups</h3>
<ul><c:forEach var="group" items="${issueCategoryGroups}"><li><c:out value="${group.groupname}"/></li></c:forEach></ul>
</body></html>
