<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><head><title>Agent console</title></head><body>
<h2>Agent console</h2>
<p><c:out value="${message}"/></p>
<form method="post" action="${ctx}/chat/agent.do">
<input type="hidden" name="method" value="checkLogin">
Account <input name="account"> Password <input type="password" name="password">
<input type="submit" value="Log in">
</form>
</body></html>
