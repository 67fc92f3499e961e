<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><head><title>Live chat</title></head><body>
<ul>
<li><a href="chat/customer.do">Chat with us</a></li>
<li><a href="chat/agent.do?method=login">Agent console</a></li>
<li><a href="cp/index.do">Control panel</a></li>
</ul>
</body></html>
