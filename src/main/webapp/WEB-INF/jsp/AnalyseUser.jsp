<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>SweetTweet - ${tUser.screenName}</title></head>
<body>
<h2>${tUser.name} (@${tUser.screenName})</h2>
<table border="1">
	<tr><td>Tweets</td><td>${tUser.statusesCount}</td></tr>
	<tr><td>Words per tweet</td><td>${tUser.wordPerTweet}</td></tr>
	<tr><td>Unique words per tweet</td><td>${tUser.uniqueWordPerTweet}</td></tr>
	<tr><td>Hashtags per tweet</td><td>${tUser.hashtagPerTweet}</td></tr>
</table>

<h3>Tag cloud</h3>
<img src="wordcloud/${tagCloud}" alt="${tagCloud}">

<h3>Tags</h3>
<table border="1">
	<tr><th>Tag</th><th>Weight</th><th>Keywords</th></tr>
	<c:forEach var="tag" items="${userTagList}">
	<tr><td>${tag.tag}</td><td>${tag.tagCount}</td><td>${tag.keywordList}</td></tr>
	</c:forEach>
</table>

<h3>Upper tags</h3>
<table border="1">
	<tr><th>Tag</th><th>Weight</th><th>Tags</th></tr>
	<c:forEach var="tag" items="${newUserTagList}">
	<tr><td>${tag.tag}</td><td>${tag.tagCount}</td><td>${tag.keywordList}</td></tr>
	</c:forEach>
</table>

<h3>Keywords</h3>
<form action="AnalyseUser.htm" method="get">
	<input type="hidden" name="id" value="${tUser.userId}">
	From: <input type="text" name="FromSelectedDate" value="${fromSelectedDate}">
	To: <input type="text" name="ToSelectedDate" value="${toSelectedDate}">
	(yyyy-MM-dd)
	Keywords: <input type="text" name="keywordLimit" value="${empty param.keywordLimit ? 5 : param.keywordLimit}">
	<input type="submit" value="Analyse">
</form>
<table border="1">
	<tr><th>Keyword</th><th>Count</th><th>Labels</th><th>Subjects</th><th>Broader</th></tr>
	<c:forEach var="keyword" items="${tUserKeywordList}">
	<tr>
		<td>${keyword.keyword}</td>
		<td>${keyword.keywordCount}</td>
		<td>${keyword.labelList}</td>
		<td>${keyword.subjectList}</td>
		<td>${keyword.broaderList}</td>
	</tr>
	</c:forEach>
</table>
<p><a href="AnalyseUser.htm">Analyse a user</a> | <a href="SearchConcept.htm">Search users by concept</a></p>
</body>
</html>
