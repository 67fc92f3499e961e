<%@ include file="header.jspf" %>
<h2>Register a company</h2>
<form method="post" action="${ctx}/cp/saveRegister.do">
<table>
<tr><td>Company</td><td><input name="companyname"></td></tr>
<tr><td>Account</td><td><input name="account"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Address</td><td><input name="address"></td></tr>
<tr><td>City</td><td><input name="city"></td></tr>
<tr><td>State</td><td><input name="state"></td></tr>
<tr><td>Zip</td><td><input name="zip"></td></tr>
</table>
<input type="submit" value="Register">
</form>
</body></html>
