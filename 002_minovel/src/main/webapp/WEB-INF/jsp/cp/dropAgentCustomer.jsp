<%@ include file="header.jspf" %>
<h2>Drop an agent or a customer</h2>
<p><c:out value="${message}"/></p>
<form method="post" action="${ctx}/cp/dropAgentCustomer.do">
Agent account <input name="account"> Customer name <input name="name">
<input type="submit" value="Drop">
</form>
</body></html>
