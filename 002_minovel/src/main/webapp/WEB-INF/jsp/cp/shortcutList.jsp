<%@ include file="header.jspf" %>
<h2>Shortcuts</h2>
<c:forEach var="group" items="${shortcutGroups}">
<h3><c:out value="${group.groupname}"/>
<a href="${ctx}/cp/viewShortcut.do?parentId=${group.groupId}">add shortcut</a>
<a href="${ctx}/cp/shortcutGroup.do?type=delete&id=${group.groupId}">delete group</a></h3>
<ul>
<c:forEach var="shortcut" items="${group.shortcuts}">
<li><c:out value="${shortcut.shortcut}"/>
<a href="${ctx}/cp/viewShortcut.do?id=${shortcut.shortcutId}">edit</a>
<a href="${ctx}/cp/shortcutList.do?type=deleteShortcut&id=${shortcut.shortcutId}">delete</a></li>
</c:forEach>
</ul>
</c:forEach>
<p><a href="${ctx}/cp/shortcutGroup.do">Add a group</a></p>
</body></html>
