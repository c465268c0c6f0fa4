<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SweetTweet - Analyse a user</title></head>
<body>
<h2>Analyse a user</h2>
<table border="1">
	<tr><th>Screen name</th><th>Name</th><th>Tweets</th><th>Needs analysis</th></tr>
	<c:forEach var="tUser" items="${tUserList}">
	<tr>
		<td><a href="AnalyseUser.htm?id=${tUser.userId}">${tUser.screenName}</a></td>
		<td>${tUser.name}</td>
		<td>${tUser.statusesCount}</td>
		<td>${tUser.needsAnalyse == 1 ? 'yes' : 'no'}</td>
	</tr>
	</c:forEach>
</table>
<p><a href="RetrieveUser.htm">Twitter users</a> | <a href="SearchConcept.htm">Search users by concept</a></p>
</body>
</html>
