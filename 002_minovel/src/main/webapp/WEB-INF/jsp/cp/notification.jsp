<%@ include file="header.jspf" %>
<h2>GTalk notification account</h2>
<form method="post" action="${ctx}/cp/notificationSave.do">
<input type="hidden" name="add" value="true">
Agent account <input name="account"> GTalk account <input name="im_account">
<input type="submit" value="Add">
</form>
</body></html>
