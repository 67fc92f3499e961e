<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<html>
<head><title>Agent console</title>
<script src="${ctx}/dwr/engine.js"></script>
<script src="${ctx}/dwr/interface/AgentClientHelper.js"></script>
<script>
var me = '<c:out value="${sessionScope.operator.operatorno}"/>';
var conference = null;
var A = AgentClientHelper;

function esc(s) { var d = document.createElement('div'); d.appendChild(document.createTextNode(s == null ? '' : s)); return d.innerHTML; }
function line(id, html) { var el = document.getElementById(id); el.innerHTML += html + '<br>'; el.scrollTop = el.scrollHeight; }
function button(label, call) { return '<button onclick="' + esc(call) + '">' + label + '</button> '; }
function arg(s) { return "'" + String(s).replace(/\\/g, '\\\\').replace(/'/g, "\\'") + "'"; }
function done(what) { return function(ok) { line('events', esc(what + (ok === false ? ': failed' : ': done'))); }; }

function poll() {
  A.refreshMessages(me, 0, function(messages) {
    for (var i = 0; i < messages.length; i++)
      line('log', '[' + esc(messages[i].groupName) + '] <b>' + esc(messages[i].from) + '</b>: ' + esc(messages[i].message));
  });
  A.refreshAgentInfos(me, 0, function(infos) { for (var i = 0; i < infos.length; i++) agentInfo(infos[i]); });
}

function agentInfo(info) {
  var m = info.infos;
  switch (info.type) {
  case 8: if (confirm(info.operatorName + ' hands ' + info.name + ' on to you. Take him?')) A.acceptTransfer(info.name, info.account, done('take ' + info.name)); break;
  case 17: if (confirm(info.operatorName + ' assigns ' + info.name + ' to you. Pick him up?')) A.listen(info.name, done('pick up ' + info.name)); break;
  case 18: conference = m.conferenceId; line('conference', '<b>' + esc(m.fromAccount) + '</b>: ' + m.message); break;
  case 19: conference = m.conferenceId; line('conference', esc(m.message)); break;
  case 20: document.getElementById('available').checked = m.available == 'true'; break;
  case 16: document.getElementById('typing').innerHTML = esc(info.name + (m.typingStatus == 'true' ? ' types: ' + m.typingMessage : '')); break;
  case 22: alert('You were dropped.'); location = '${ctx}/chat/agent.do?method=login'; break;
  default: line('events', esc('event ' + info.type + ' ' + (info.operatorName || '') + ' ' + (info.name || '') + ' ' + (m.visitor_ip || '') + ' ' + (m.visitor_url || '')));
  }
}

function lists() {
  A.getOnlineCustomers(function(users) {
    var html = '';
    for (var i = 0; i < users.length; i++) {
      var n = arg(users[i].name);
      html += '<tr><td>' + esc(users[i].name) + '</td><td>' + esc(users[i].categoryname) + ' ' + esc(users[i].issue) + '</td><td>' + esc(users[i].status)
        + '</td><td>' + esc(users[i].timeInfo) + '</td><td>'
        + button('Pick up', "A.listen(" + n + ", done('pick up'))") + button('Chat', "talkTo(" + n + ")")
        + button('History', "A.getChatHistory(" + n + ", function(h) { document.getElementById('history').innerHTML = h; })")
        + button('Agents', "A.getOperators(" + n + ", function(s) { alert(s); })")
        + button('Leave', "A.leave(" + n + ")") + button('End', "A.terminal(" + n + ")")
        + button('Hand on', "A.transfer(prompt('To agent account'), " + n + ", done('hand on'))")
        + button('Assign', "A.assign(" + n + ", prompt('To agent account'), done('assign'))")
        + button('Ban', "A.banUser(" + n + ", done('ban'))")
        + button('Mail transcript', "A.sendTranscript(" + n + ", prompt('To emails'), done('transcript'))") + '</td></tr>';
    }
    document.getElementById('customers').innerHTML = html;
  });
  A.getOnlineAgents(function(agents) {
    var html = '';
    for (var i = 0; i < agents.length; i++) {
      var a = arg(agents[i].operatorno);
      html += '<tr><td>' + esc(agents[i].operatorName) + ' (' + esc(agents[i].operatorno) + ')</td><td>' + esc(agents[i].status) + '</td><td>'
        + button('Confer', "A.applyAgentConference(" + a + ", function(id) { conference = id; })")
        + button('Invite to conference', "A.agentInviteAgent(conference, " + a + ", done('invite'))") + '</td></tr>';
    }
    document.getElementById('agents').innerHTML = html;
  });
  A.getOnlineVisitors(function(visitors) {
    var html = '';
    for (var i = 0; visitors && i < visitors.length; i++) {
      var ip = arg(visitors[i].ip);
      html += '<tr><td>' + esc(visitors[i].ip) + ' ' + esc(visitors[i].region) + '</td><td>' + esc(visitors[i].lastUrl) + '</td><td>' + visitors[i].visitNum + '</td><td>'
        + button('Invite', "A.welcome(" + ip + ", done('invite'))")
        + button('Visits', "window.open('${ctx}/chat/ipHistory.do?account=' + me + '&ip=' + " + ip + ")") + '</td></tr>';
    }
    document.getElementById('visitors').innerHTML = html;
  });
}

function talkTo(name) { document.getElementById('to').value = name; }

function send() {
  var to = document.getElementById('to').value, text = document.getElementById('text');
  A.sendMessage(to, text.value);
  line('log', '[' + esc(to) + '] <b>me</b>: ' + esc(text.value));
  text.value = '';
}

function shortcutGroups() {
  A.getShortcutGroup(function(groups) {
    var select = document.getElementById('groups');
    for (var i = 0; i < groups.length; i++) {
      var at = groups[i].indexOf('`');
      select.options[select.options.length] = new Option(groups[i].substring(at + 1), groups[i].substring(0, at));
    }
  });
}

function shortcuts(groupId) {
  A.getShortcut(groupId, function(list) {
    var select = document.getElementById('shortcuts');
    select.options.length = 1;
    for (var i = 0; list && i < list.length; i++) select.options[select.options.length] = new Option(list[i], list[i]);
  });
}

function init() {
  A.getOperatorName(function(name) { document.getElementById('me').innerHTML = esc(name); });
  A.getAvailable(function(available) { document.getElementById('available').checked = available == 'true'; });
  A.getNotices(function(notices) { for (var i = 0; i < notices.length; i++) line('notices', esc(notices[i])); });
  shortcutGroups();
  lists();
  setInterval(poll, 2000);
  setInterval(lists, 5000);
}
</script>
</head>
<body onload="init()">
<p><b id="me"></b>
<label><input type="checkbox" id="available" onclick="A.setAvailable(this.checked ? 'true' : 'false')"> online</label>
<button onclick="A.agentLogout(function() { location = '${ctx}/chat/agent.do?method=login'; })">Log out</button></p>
<h3>Notices</h3><div id="notices"></div>
<h3>Customers</h3>
<table border="1"><tbody id="customers">
<c:forEach var="user" items="${customerOnline}"><tr><td><c:out value="${user.name}"/></td></tr></c:forEach>
</tbody></table>
<h3>Agents</h3>
<table border="1"><tbody id="agents">
<c:forEach var="agent" items="${agentOnline}"><tr><td><c:out value="${agent.operatorName}"/></td></tr></c:forEach>
</tbody></table>
<h3>Visitors</h3>
<table border="1"><tbody id="visitors"></tbody></table>
<h3>Chat</h3>
<div id="log" style="height:200px;overflow:auto;border:1px solid gray"></div>
<div id="typing"></div>
To <input id="to"> <input id="text" size="60"> <button onclick="send()">Send</button><br>
Shortcuts <select id="groups" onchange="shortcuts(this.value)"><option value="">group</option></select>
<select id="shortcuts" onchange="document.getElementById('text').value = this.value"><option value="">shortcut</option></select>
<h3>Conference</h3>
<div id="conference" style="height:100px;overflow:auto;border:1px solid gray"></div>
<input id="conferenceText" size="60">
<button onclick="A.agent2Agent(conference, document.getElementById('conferenceText').value); line('conference', '<b>me</b>: ' + esc(document.getElementById('conferenceText').value))">Send</button>
<button onclick="A.agentLeaveAgent(conference); conference = null">Leave the conference</button>
<h3>History</h3><div id="history"></div>
<h3>Events</h3><div id="events" style="height:100px;overflow:auto;border:1px solid gray"></div>
</body></html>
