<%@ include file="header.jspf" %>
<h2>Shortcut group</h2>
<form method="post" action="${ctx}/cp/saveShortcutGroup.do">
Name <input name="groupname"> <input type="submit" value="Add">
</form>
</body></html>
