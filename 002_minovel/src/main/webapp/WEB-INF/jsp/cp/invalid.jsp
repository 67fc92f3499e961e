<%@ include file="header.jspf" %>
<p>Your company has no such function.</p>
</body></html>
