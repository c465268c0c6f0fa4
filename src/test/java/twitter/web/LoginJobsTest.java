/*
 * Exercises login, logout and the two user lists through MockMvc against the real database. Before
 * each test the tester account row is deleted and inserted again, so every test sees exactly one
 * such account whatever earlier runs left.
 */
package twitter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import twitter.TestSupport;
import twitter.tuser.TUser;
import twitter.user.User;
import twitter.user.UserManager;

/** Jobs 1 to 3: log in, log out, and the list of stored Twitter users. */
public class LoginJobsTest extends WebJobsTest {

	@Autowired
	private UserManager userManager;

	@Before
	public void setUp() {
		// Because the row is re-created, its generated id can differ between runs; the login test
		// reads it back instead of fixing it.
		jdbc.update("delete from users where uname = 'tester'");
		jdbc.update("insert into users (uname, pwd, name, surname, role_id) values ('tester', 'secret', 'Tess', 'Ter', 2)");
	}

	@Test
	public void storedAccountOpensMainWithTheUserInTheSession() throws Exception {
		MvcResult result = mvc.perform(post("/Login.htm").param("username", "tester").param("password", "secret")).andReturn();

		assertEquals("Main", result.getModelAndView().getViewName());
		User user = (User) result.getRequest().getSession().getAttribute("loginData");
		assertEquals("Tess", user.getName());
		assertEquals((int) jdbc.queryForObject("select id from users where uname = 'tester'", Integer.class), user.getId());
	}

	@Test
	public void wrongOrEmptyPasswordShowsTheLoginFormAgain() throws Exception {
		// A wrong and an empty password must both fail alike: the form again, the error text, and
		// no loginData in the session.
		for (String password : new String[] {"wrong", ""}) {
			MvcResult result = mvc.perform(post("/Login.htm").param("username", "tester").param("password", password)).andReturn();

			assertEquals("LoginForm", result.getModelAndView().getViewName());
			assertEquals("Check your username/password", result.getRequest().getAttribute("error"));
			assertNull(result.getRequest().getSession().getAttribute("loginData"));
		}
	}

	@Test
	public void allAccountsAreListed() {
		List<String> names = new ArrayList<String>();
		// getAllUsers is called on the manager directly, without a request.
		for (User user : userManager.getAllUsers()) {
			names.add(user.getName());
		}
		assertTrue(names.contains("Tess"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// An empty User is enough to fill loginData; the test checks only the view and that the
		// session ends.
		session.setAttribute("loginData", new User());

		MvcResult result = mvc.perform(get("/Logout.htm").session(session)).andReturn();

		assertEquals("LoginForm", result.getModelAndView().getViewName());
		assertTrue(session.isInvalid());
	}

	@Test
	public void userListShowsTheActiveTwitterUsers() throws Exception {
		// Rows of both ids left by earlier runs are removed so the insert below starts clean.
		TestSupport.forget(jdbc, "9401");
		TestSupport.forget(jdbc, "9402");
		// 9401 has status 0 and 9402 status 1; only the first may appear in the list.
		jdbc.update("insert into tuser (user_id, screen_name, status) values ('9401', 'tw_active', 0), ('9402', 'tw_passive', 1)");

		MvcResult result = mvc.perform(get("/RetrieveUser.htm")).andReturn();

		assertEquals("RetrieveUser", result.getModelAndView().getViewName());
		List<String> screenNames = new ArrayList<String>();
		for (TUser tUser : (List<TUser>) result.getRequest().getAttribute("tUserList")) {
			screenNames.add(tUser.getScreenName());
		}
		assertTrue(screenNames.contains("tw_active"));
		assertTrue(!screenNames.contains("tw_passive"));
	}
}
