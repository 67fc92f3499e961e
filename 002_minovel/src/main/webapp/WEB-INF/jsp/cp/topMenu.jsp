<%@ include file="header.jspf" %>
<h2><c:out value="${menu.menuName}"/></h2>
<ul>
<c:forEach var="sub" items="${menu.submenus}">
<li><a href="${ctx}/cp/${sub.menuUrl}?topid=${menu.id}&subid=${sub.id}"><c:out value="${sub.menuName}"/></a></li>
</c:forEach>
</ul>
</body></html>
