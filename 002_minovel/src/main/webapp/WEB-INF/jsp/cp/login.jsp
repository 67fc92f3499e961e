<%@ include file="header.jspf" %>
<h2>Control panel</h2>
<form method="post" action="${ctx}/cp/login.do">
Account <input name="account"> Password <input type="password" name="password">
<input type="submit" value="Log in">
</form>
<p><a href="${ctx}/cp/register.do">Register a company</a></p>
</body></html>
