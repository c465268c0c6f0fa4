<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SweetTweet - Twitter users</title></head>
<body>
<h2>Twitter users</h2>
<p style="color: red">${error}</p>
<form action="RetrieveUserSynch.htm" method="get">
	Twitter username: <input type="text" name="username">
	<input type="submit" value="Look up">
</form>
<table border="1">
	<tr><th>Screen name</th><th>Name</th><th>Tweets</th><th>Last status</th><th>Last synch</th></tr>
	<c:forEach var="tUser" items="${tUserList}">
	<tr>
		<td><a href="RetrieveUserSynch.htm?username=${tUser.screenName}">${tUser.screenName}</a></td>
		<td>${tUser.name}</td>
		<td>${tUser.statusesCount}</td>
		<td>${tUser.lastStatusDate}</td>
		<td>${tUser.lastSynchDate}</td>
	</tr>
	</c:forEach>
</table>
<p><a href="AnalyseUser.htm">Analyse a user</a> | <a href="Logout.htm">Log out</a></p>
</body>
</html>
