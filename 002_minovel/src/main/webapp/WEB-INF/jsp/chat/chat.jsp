<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn2" uri="/WEB-INF/tld/function.tld" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html>
<head><title>Chat</title>
<script src="${ctx}/dwr/engine.js"></script>
<script src="${ctx}/dwr/interface/ChatHelper.js"></script>
<script src="${ctx}/dwr/interface/ChatBean.js"></script>
<script>
var name = '${fn2:encodeQuotation(name, 0)}';
var seqno = '${seqno}';
var postSurvey = ${postSurvey};
var ended = false;

function refresh() {
  if (ended) return;
  var text = document.getElementById('text').value;
  ChatHelper.refresh(name, text.length > 0, text, function(info) {
    if (!info.status || info.kick) { end(); return; }
    var log = document.getElementById('log');
    for (var i = 0; i < info.messages.length; i++) log.innerHTML += info.messages[i];
    document.getElementById('send').disabled = !info.canInput;
    document.getElementById('leaveMessage').style.display = info.forwardToMail ? '' : 'none';
  });
}

function send() {
  var text = document.getElementById('text');
  if (text.value.length == 0) return;
  var log = document.getElementById('log');
  ChatHelper.sendMessage(name, text.value, function(ok) {});
  log.appendChild(document.createTextNode(name + ': ' + text.value));
  log.appendChild(document.createElement('br'));
  text.value = '';
}

function leaveMessage() {
  ChatBean.sendForwardMessage(seqno, document.getElementById('message').value, function(ok) {
    alert(ok ? 'Your message is sent.' : 'Your message is not sent.');
  });
}

function end() {
  if (ended) return;
  ended = true;
  ChatHelper.logout(name, function() {});
  document.getElementById('send').disabled = true;
  if (postSurvey) window.location = '${ctx}/chat/feedback.do?sessionId=' + seqno;
}

setInterval(refresh, 2000);
window.onunload = function() { if (!ended) ChatHelper.logout(name); };
</script>
</head>
<body onload="refresh()">
<img src="${ctx}/<c:out value='${companyLogo}'/>">
<p><c:out value="${initchat}"/></p>
<div id="log" style="height:300px;overflow:auto;border:1px solid gray"></div>
<textarea id="text" rows="3" cols="60"></textarea><br>
<button id="send" onclick="send()" disabled>Send</button>
<button onclick="end()">End the chat</button>
<div id="leaveMessage" style="display:none">
<p>Nobody has answered yet. Leave a message and we will write back:</p>
<textarea id="message" rows="3" cols="60"></textarea><br>
<button onclick="leaveMessage()">Leave the message</button>
</div>
</body></html>
