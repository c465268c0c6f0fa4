<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>SweetTweet - ${twitterTUser.screenName}</title></head>
<body>
<h2>${twitterTUser.name} (@${twitterTUser.screenName})</h2>
<img src="${twitterTUser.profileImageURL}" alt="">
<table border="1">
	<tr><th></th><th>Twitter</th><th>Stored</th></tr>
	<tr><td>Tweets</td><td>${twitterTUser.statusesCount}</td><td>${localTUser.statusesCount}</td></tr>
	<tr><td>Favourites</td><td>${twitterTUser.favouritesCount}</td><td>${localTUser.favouritesCount}</td></tr>
	<tr><td>Followers</td><td>${twitterTUser.followersCount}</td><td>${localTUser.followersCount}</td></tr>
	<tr><td>Friends</td><td>${twitterTUser.friendsCount}</td><td>${localTUser.friendsCount}</td></tr>
	<tr><td>Location</td><td>${twitterTUser.location}</td><td>${localTUser.location}</td></tr>
	<tr><td>Time zone</td><td>${twitterTUser.timeZone}</td><td>${localTUser.timeZone}</td></tr>
	<tr><td>Last status</td><td>${twitterTUser.lastStatusDate}</td><td>${localTUser.lastStatusDate}</td></tr>
	<tr><td>Last synch</td><td></td><td>${localTUser.lastSynchDate}</td></tr>
</table>
<form action="RetrieveUserDone.htm" method="post">
	<input type="hidden" name="twitterUsername" value="${twitterTUser.screenName}">
	<%-- a user with no stored date sends the text null: retrieveUserTweets then fetches every tweet --%>
	<input type="hidden" name="localLastStatusDate" value="${empty localTUser.lastStatusDate ? 'null' : localTUser.lastStatusDate}">
	<input type="submit" value="Fetch new tweets">
</form>
<p><a href="RetrieveUser.htm">Twitter users</a></p>
</body>
</html>
