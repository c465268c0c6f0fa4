<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>SweetTweet - ${twitterTUser.screenName}</title></head>
<body>
<h2>Tweets of ${twitterTUser.name} (@${twitterTUser.screenName}) fetched</h2>
<p>Tweets on Twitter: ${twitterTUser.statusesCount}, last status: ${twitterTUser.lastStatusDate}</p>
<p><a href="AnalyseUser.htm?id=${twitterTUser.userId}">Analyse this user</a> | <a href="RetrieveUser.htm">Twitter users</a></p>
</body>
</html>
