<%@ include file="header.jspf" %>
<%@ taglib prefix="pager" uri="/WEB-INF/tld/pager.tld" %>
<h2>Conferences</h2>
<table border="1">
<tr><th>Started</th><th>By</th><th></th></tr>
<c:forEach var="conference" items="${conferenceRecordList}">
<tr><td><c:out value="${conference.startTime}"/></td><td><c:out value="${conference.account}"/></td>
<td><a href="${ctx}/cp/viewConferenceRecord.do?id=${conference.id}">View</a></td></tr>
</c:forEach>
</table>
<pager:page name="pageInfo" url="cp/conferenceRecordList.do"/>
</body></html>
