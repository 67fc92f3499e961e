<%@ include file="header.jspf" %>
<h2>Survey questions</h2>
<table border="1">
<tr><th>Question</th><th>Asked</th><th></th></tr>
<c:forEach var="feedback" items="${feedbackList}">
<tr><td><c:out value="${feedback.question}"/></td><td><c:out value="${feedback.flag}"/></td>
<td><a href="${ctx}/cp/viewFeedback.do?id=${feedback.id}">Edit</a>
<a href="${ctx}/cp/feedbackList.do?type=delete&id=${feedback.id}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="${ctx}/cp/viewFeedback.do">Add a question</a></p>
</body></html>
