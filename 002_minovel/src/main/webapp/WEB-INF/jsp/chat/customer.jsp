<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html>
<head><title><c:out value="${companyName}"/></title></head>
<body>
<img src="${ctx}/<c:out value='${companyLogo}'/>">
<h2><c:out value="${companyName}"/></h2>
<c:if test="${!available}"><p>Nobody can answer now: leave your question and we will write back.</p></c:if>
<form method="post" action="${ctx}/guestChat.do">
<input type="hidden" name="url" value="<c:out value='${url}'/>">
<input type="hidden" name="available" value="${available}">
<table>
<tr><td>Name</td><td><input name="name"></td></tr>
<tr><td>Email</td><td><input name="email"></td></tr>
<tr><td>Phone</td><td><input name="phone"></td></tr>
<c:if test="${issueCategories != null}">
<tr><td>Category</td><td><select name="issueId"><option value="0">-</option>
<c:forEach var="category" items="${issueCategories}"><option value="${category.id}"><c:out value="${category.categoryname}"/></option></c:forEach>
</select></td></tr>
<tr><td>Issue</td><td><select name="subIssueId"><option value="0">-</option>
<c:forEach var="category" items="${issueCategories}"><c:forEach var="issue" items="${category.issueDetails}">
<option value="${issue.id}"><c:out value="${category.categoryname}"/>: <c:out value="${issue.detail}"/></option>
</c:forEach></c:forEach>
</select></td></tr>
</c:if>
<tr><td>Question</td><td><textarea name="issue" rows="4" cols="40"></textarea></td></tr>
</table>
<input type="submit" value="${available ? 'Start the chat' : 'Send'}">
</form>
</body></html>
