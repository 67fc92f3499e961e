<%@ include file="header.jspf" %>
<h2>Company</h2>
<form method="post" action="${ctx}/cp/saveCompanyInfo.do" enctype="multipart/form-data">
<table>
<tr><td>Name</td><td><input name="companyName" value="<c:out value='${companyForm.companyName}'/>"></td></tr>
<tr><td>Contact phone</td><td><input name="contactPhone" value="<c:out value='${companyForm.contactPhone}'/>"></td></tr>
<tr><td>Contact email</td><td><input name="contactEmail" value="<c:out value='${companyForm.contactEmail}'/>"></td></tr>
<tr><td>Address</td><td><input name="address" value="<c:out value='${companyForm.address}'/>"></td></tr>
<tr><td>City</td><td><input name="city" value="<c:out value='${companyForm.city}'/>"></td></tr>
<tr><td>State</td><td><input name="state" value="<c:out value='${companyForm.state}'/>"></td></tr>
<tr><td>Zip</td><td><input name="zip" value="<c:out value='${companyForm.zip}'/>"></td></tr>
<tr><td>Language</td><td><input name="language" value="<c:out value='${companyForm.language}'/>"> (zh_CN, en_US)</td></tr>
<tr><td>Gmail account</td><td><input name="mailAddress" value="<c:out value='${companyForm.mailAddress}'/>"></td></tr>
<tr><td>Gmail password</td><td><input type="password" name="mailPassword" value="<c:out value='${companyForm.mailPassword}'/>"></td></tr>
<c:if test="${custermizeLogo}">
<tr><td>Logo</td><td><img src="${ctx}/<c:out value='${companyForm.companyLogo}'/>"><br>
<input type="file" name="newCompanyLogo"> <input type="checkbox" name="reset" value="true"> back to the default logo</td></tr>
</c:if>
</table>
<input type="submit" value="Save">
</form>
</body></html>
