<%@ include file="header.jspf" %>
<h2>Shortcut</h2>
<form method="post" action="${ctx}/cp/saveShortcut.do">
<input type="hidden" name="op" value="${shortcutForm.shortcutId == 0 ? 'add' : 'modify'}">
<input type="hidden" name="shortcutId" value="${shortcutForm.shortcutId}">
<input type="hidden" name="groupId" value="${shortcutForm.groupId}">
<textarea name="shortcut" rows="4" cols="60"><c:out value="${shortcutForm.shortcut}"/></textarea><br>
<input type="submit" value="Save">
</form>
</body></html>
