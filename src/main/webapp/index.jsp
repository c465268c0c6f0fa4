<%@ include file="/WEB-INF/jsp/LoginForm.jsp" %>
