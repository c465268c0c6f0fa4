/*
 * Base of the web tests: Spring loads the servlet XML as the web application does, and before each
 * test a MockMvc over that context and a JdbcTemplate on its data source are built. JUnit runs
 * this superclass @Before first, so subclass setUp methods can already use jdbc.
 */
package twitter.web;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** The web application as web.xml starts it, from its Spring XML, on the real database. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/sweettweet-servlet.xml")
public abstract class WebJobsTest {

	@Autowired
	private WebApplicationContext context;

	@Autowired
	private DataSource dataSource;

	protected MockMvc mvc;

	/**
	 * Shared with subclasses for setup and checks on the real database.
	 */
	protected JdbcTemplate jdbc;

	@Before
	public void setUpWeb() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		jdbc = new JdbcTemplate(dataSource);
	}
}
