<%@ include file="header.jspf" %>
<h2>Survey question</h2>
<form method="post" action="${ctx}/cp/saveFeedback.do">
<input type="hidden" name="op" value="${feedbackForm == null ? 'add' : 'view'}">
<input type="hidden" name="id" value="${feedbackForm.id}">
<input name="question" size="60" value="<c:out value='${feedbackForm.question}'/>">
<select name="flag"><option value="Y">asked</option><option value="N" ${feedbackForm.flag == 'N' ? 'selected' : ''}>not asked</option></select>
<input type="submit" value="Save">
</form>
</body></html>
