<%@ include file="header.jspf" %>
<script src="${ctx}/dwr/engine.js"></script>
<script src="${ctx}/dwr/interface/AjaxHelper.js"></script>
<script>
function supportEmail(nodeId) {
  var email = document.getElementById('email_' + nodeId).value;
  AjaxHelper.updateSupportEmail(nodeId.substring(nodeId.indexOf('_') + 1), email, function(ok) { alert(ok ? 'Saved' : 'Not saved'); });
}
</script>
<h2>Issue categories</h2>
<p>Default group: <c:out value="${defaultGroupName}"/></p>
<c:set var="root" value="${sessionScope['tree.issue'].root}"/>
<c:url var="addGroup" value="/cp/issueList.do"><c:param name="type" value="addgroup"/><c:param name="id" value="${root.id}"/></c:url>
<p><b><c:out value="${root.name}"/></b> <a href="${addGroup}">add group</a></p>
<ul>
<c:forEach var="group" items="${root.children}">
<c:set var="node" value="${group}"/>
<li><%@ include file="issueNode.jspf" %>
<c:url var="url" value="/cp/issueList.do"><c:param name="type" value="addcategory"/><c:param name="id" value="${group.id}"/></c:url> <a href="${url}">add category</a>
<c:url var="url" value="/cp/issueList.do"><c:param name="type" value="setasdefault"/><c:param name="id" value="${group.id}"/></c:url> <a href="${url}">set as default</a>
<ul>
<c:forEach var="category" items="${group.children}">
<c:set var="node" value="${category}"/>
<li><%@ include file="issueNode.jspf" %>
<c:url var="url" value="/cp/issueList.do"><c:param name="type" value="addissue"/><c:param name="id" value="${category.id}"/></c:url> <a href="${url}">add issue</a>
support email <input id="email_${category.id}" size="20"> <button onclick="supportEmail('${category.id}')">save</button>
<ul>
<c:forEach var="issue" items="${category.children}">
<c:set var="node" value="${issue}"/>
<li><%@ include file="issueNode.jspf" %>
<c:url var="url" value="/cp/issueList.do"><c:param name="type" value="addsubissue"/><c:param name="id" value="${issue.id}"/></c:url> <a href="${url}">add sub-issue</a>
<ul>
<c:forEach var="subIssue" items="${issue.children}">
<c:set var="node" value="${subIssue}"/>
<li><%@ include file="issueNode.jspf" %></li>
</c:forEach>
</ul></li>
</c:forEach>
</ul></li>
</c:forEach>
</ul></li>
</c:forEach>
</ul>
</body></html>
