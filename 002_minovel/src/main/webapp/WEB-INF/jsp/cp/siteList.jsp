<%@ include file="header.jspf" %>
<h2>Sites</h2>
<table border="1">
<tr><th>Site</th><th>Issue category group</th><th></th></tr>
<c:forEach var="site" items="${siteList}">
<tr><td><c:out value="${site.site}"/></td>
<td><form method="post" action="${ctx}/cp/siteList.do" style="display:inline">
<input type="hidden" name="type" value="modify"><input type="hidden" name="id" value="${site.id}">
<select name="groupId"><c:forEach var="group" items="${issueCategoryGroupList}">
<option value="${group.id}" ${group.id == site.issueCategoryGroupId ? 'selected' : ''}><c:out value="${group.groupname}"/></option>
</c:forEach></select> <input type="submit" value="Change"></form></td>
<td><a href="${ctx}/cp/siteList.do?type=delete&id=${site.id}">Delete</a></td></tr>
</c:forEach>
</table>
<form method="post" action="${ctx}/cp/saveSite.do">
<input type="hidden" name="add" value="true">
Site <input name="site">
<select name="groupId"><c:forEach var="group" items="${issueCategoryGroupList}">
<option value="${group.id}"><c:out value="${group.groupname}"/></option>
</c:forEach></select>
<input type="submit" value="Add">
</form>
</body></html>
