<%@ include file="header.jspf" %>
<h2>Account</h2>
<form method="post" action="${ctx}/cp/saveAccount.do">
<input type="hidden" name="op" value="${accountForm == null ? 'add' : 'modify'}">
<table>
<tr><td>Account</td><td><input name="account" value="<c:out value='${accountForm.account}'/>" ${accountForm == null ? '' : 'readonly'}></td></tr>
<tr><td>Password</td><td><input type="password" name="password" value="<c:out value='${accountForm.password}'/>"></td></tr>
<tr><td>Name</td><td><input name="name" value="<c:out value='${accountForm.name}'/>"></td></tr>
<tr><td>Role</td><td><select name="flag">
<option value="0">agent</option>
<option value="1" ${accountForm.flag == '1' ? 'selected' : ''}>administrator</option>
</select></td></tr>
</table>
<input type="submit" value="Save">
</form>
</body></html>
