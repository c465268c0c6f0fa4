<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>SweetTweet</title></head>
<body>
<h2>Welcome ${user.name} ${user.surname}</h2>
<ul>
	<li><a href="RetrieveUser.htm">Twitter users</a></li>
	<li><a href="AnalyseUser.htm">Analyse a user</a></li>
	<li><a href="SearchConcept.htm">Search users by concept</a></li>
	<li><a href="Logout.htm">Log out</a></li>
</ul>
</body>
</html>
