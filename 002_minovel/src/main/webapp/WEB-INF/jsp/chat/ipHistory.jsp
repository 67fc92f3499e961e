<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html><body>
<h2>Visits of <c:out value="${ip}"/></h2>
<p><c:out value="${message}"/></p>
<c:forEach var="visit" items="${selfPage.list}">
<h3><c:out value="${visit.commingTime}"/> <c:out value="${visit.browserType}"/> from <c:out value="${visit.comefrom}"/></h3>
<ul><c:forEach var="page" items="${visit.visitorPages}"><li><c:out value="${page.viewTimeString}"/> <c:out value="${page.viewPage}"/></li></c:forEach></ul>
</c:forEach>
<c:if test="${selfPage != null}">
<p>Page ${selfPage.pageno} of ${selfPage.pageCount}:
<c:forEach var="n" begin="1" end="${selfPage.pageCount}">
<c:url var="url" value="/chat/ipHistory.do"><c:param name="account" value="${param.account}"/><c:param name="ip" value="${ip}"/><c:param name="page" value="${n}"/></c:url>
<a href="${url}">${n}</a>
</c:forEach></p>
</c:if>
</body></html>
