<%@ include file="header.jspf" %>
<h2>Online by working hours</h2>
<form method="post" action="${ctx}/cp/saveSwitch.do">
<p><select name="autoSwitch">
<option value="N">switch by hand</option>
<option value="Y" ${switchForm.autoSwitch == 'Y' ? 'selected' : ''}>switch by working hours</option>
</select></p>
<p>From <input name="switchStartHour" size="2" value="${switchForm.switchStartHour}">:<input name="switchStartMinute" size="2" value="${switchForm.switchStartMinute}">
to <input name="switchEndHour" size="2" value="${switchForm.switchEndHour}">:<input name="switchEndMinute" size="2" value="${switchForm.switchEndMinute}"></p>
<input type="submit" value="Save">
</form>
</body></html>
