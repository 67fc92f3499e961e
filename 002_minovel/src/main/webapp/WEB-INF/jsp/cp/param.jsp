<%@ include file="header.jspf" %>
<h2>Parameters</h2>
<form method="post" action="${ctx}/cp/saveParam.do">
<table>
<tr><td>Agent logout timeout (s)</td><td><c:out value="${paramForm.operatorLogoutTimeout}"/></td></tr>
<tr><td>Support email</td><td><input name="supportEmail" value="<c:out value='${paramForm.supportEmail}'/>"></td></tr>
<c:choose>
<c:when test="${hasAutoWelcome}"><tr><td>Auto welcome after (s)</td><td><input name="autoWelcomeTime" value="<c:out value='${paramForm.autoWelcomeTime}'/>"></td></tr></c:when>
<c:otherwise><input type="hidden" name="autoWelcomeTime" value="<c:out value='${paramForm.autoWelcomeTime}'/>"></c:otherwise>
</c:choose>
<tr><td>Offer to leave a message after (s)</td><td><input name="forwardToMailTime" value="<c:out value='${paramForm.forwardToMailTime}'/>"></td></tr>
</table>
<input type="submit" value="Save">
</form>
</body></html>
