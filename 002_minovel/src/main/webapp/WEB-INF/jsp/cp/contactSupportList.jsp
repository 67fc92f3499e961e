<%@ include file="header.jspf" %>
<%@ taglib prefix="pager" uri="/WEB-INF/tld/pager.tld" %>
<h2>Contact requests</h2>
<p><a href="${ctx}/cp/contactSupportList.do">New</a> | <a href="${ctx}/cp/contactSupportList.do?type=history">Done</a></p>
<table border="1">
<tr><th>Company</th><th>Title</th><th>Sender</th><th>Email</th><th>Sent</th><th></th></tr>
<c:forEach var="contact" items="${contactSupportList}">
<tr><td><c:out value="${contact.companyName}"/></td><td><c:out value="${contact.title}"/></td>
<td><c:out value="${contact.sender}"/></td><td><c:out value="${contact.email}"/></td><td><c:out value="${contact.sendTime}"/></td>
<td><c:if test="${param.type != 'history'}"><a href="${ctx}/cp/contactSupportList.do?type=delete&id=${contact.id}">Done</a></c:if></td></tr>
</c:forEach>
</table>
<pager:page name="pageInfo" url="cp/contactSupportList.do"/>
</body></html>
