<%@ include file="header.jspf" %>
<h2>Issue category</h2>
<form method="post" action="${ctx}/cp/saveIssueCategory.do">
Name <input name="categoryname"> group id <input name="groupId" size="4">
<input type="submit" value="Save">
</form>
</body></html>
