<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><body>
<h2>How was the chat?</h2>
<form method="post" action="${ctx}/chat/saveFeedback.do">
<input type="hidden" name="sessionId" value="<c:out value='${sessionId}'/>">
<input type="hidden" name="companyId" value="<c:out value='${companyId}'/>">
<c:forEach var="question" items="${feedbackQuestionList}">
<p><c:out value="${question.question}"/><br>
<input type="radio" name="feedback${question.id}" value="1"> yes
<input type="radio" name="feedback${question.id}" value="0"> no
<input type="radio" name="feedback${question.id}" value="2" checked> no answer</p>
</c:forEach>
<p>Anything else?<br><textarea name="comment" rows="3" cols="60"></textarea></p>
<input type="submit" value="Send">
</form>
<p>Write to <c:out value="${supportEmail}"/> for more.</p>
</body></html>
