<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SweetTweet - Search users by concept</title></head>
<body>
<h2>Search users by concept</h2>
<form action="SearchConcept.htm" method="get">
	Concept: <input type="text" name="concept" value="${concept}">
	<input type="submit" value="Search">
</form>
<table border="1">
	<tr><th></th><th>User</th><th>Tags</th><th>Analysis date</th></tr>
	<c:forEach var="match" items="${conceptList}">
	<tr>
		<td><img src="${match.profileImageURL}" alt=""></td>
		<td><a href="AnalyseUser.htm?id=${match.userId}">${match.name} (@${match.screenName})</a></td>
		<td>${match.tag}</td>
		<td>${match.analysisDate}</td>
	</tr>
	</c:forEach>
</table>
<p><a href="AnalyseUser.htm">Analyse a user</a> | <a href="RetrieveUser.htm">Twitter users</a></p>
</body>
</html>
