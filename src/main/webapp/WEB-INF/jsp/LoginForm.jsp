<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>SweetTweet - Login</title></head>
<body>
<h2>SweetTweet</h2>
<p style="color: red">${error}</p>
<form action="Login.htm" method="post">
	Username: <input type="text" name="username"><br>
	Password: <input type="password" name="password"><br>
	<input type="submit" value="Login">
</form>
</body>
</html>
