<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html><body>
<p>Sorry, you cannot chat with us now.</p>
<p><c:out value="${message}"/></p>
</body></html>
