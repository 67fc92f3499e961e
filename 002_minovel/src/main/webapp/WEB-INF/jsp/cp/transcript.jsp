<%@ include file="header.jspf" %>
<h2>Chat <c:out value="${chatID}"/>: survey</h2>
<table border="1">
<c:forEach var="feedback" items="${feedbackList}">
<tr><td><c:out value="${feedback.question}"/></td>
<td>${feedback.result == 1 ? 'yes' : feedback.result == 0 ? 'no' : 'no answer'}</td></tr>
</c:forEach>
</table>
<p><c:out value="${comment}"/></p>
</body></html>
