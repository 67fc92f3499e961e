<%@ include file="header.jspf" %>
<%@ taglib prefix="pager" uri="/WEB-INF/tld/pager.tld" %>
<h2>Notices</h2>
<table border="1">
<c:forEach var="notice" items="${noticeList}">
<tr><td><c:out value="${notice.createTime}"/></td><td><c:out value="${notice.detail}"/></td>
<td><a href="${ctx}/cp/noticeList.do?type=delete&id=${notice.id}">Delete</a></td></tr>
</c:forEach>
</table>
<pager:page name="pageInfo" url="cp/noticeList.do"/>
<form method="post" action="${ctx}/cp/saveNotice.do">
<input type="hidden" name="add" value="true">
<textarea name="notice" rows="3" cols="60"></textarea><br>
<input type="submit" value="Add">
</form>
</body></html>
