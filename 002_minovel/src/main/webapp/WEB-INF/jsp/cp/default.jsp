<%@ include file="header.jspf" %>
<p><c:out value="${sessionScope.user.timeLocal}"/>, <c:out value="${sessionScope.user.name}"/>.</p>
</body></html>
