<%@ include file="header.jspf" %>
<h2>Change password</h2>
<form method="post" action="${ctx}/cp/changePassword.do">
<input type="hidden" name="type" value="update">
<table>
<tr><td>Old password</td><td><input type="password" name="password"></td></tr>
<tr><td>New password</td><td><input type="password" name="password1"></td></tr>
<tr><td>Again</td><td><input type="password" name="password2"></td></tr>
</table>
<input type="submit" value="Change">
</form>
</body></html>
