<%@ include file="header.jspf" %>
<h2>Issue</h2>
<form method="post" action="${ctx}/cp/saveIssueDetail.do">
<input type="hidden" name="op" value="${issueDetailForm.id == 0 ? 'add' : 'view'}">
<input type="hidden" name="id" value="${issueDetailForm.id}">
<input type="hidden" name="issueId" value="${issueDetailForm.issueId}">
<input type="hidden" name="groupId" value="${issueDetailForm.groupId}">
<input name="detail" value="<c:out value='${issueDetailForm.detail}'/>">
<input type="submit" value="Save">
</form>
</body></html>
