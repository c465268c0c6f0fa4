/*
 * Reads application users from the users table, joined with user_role to get each user's role
 * name, through Spring's SimpleJdbcTemplate. Both queries turn rows into User objects through
 * mapUser. checkUserAuthentication returns null instead of throwing when no row matches.
 */
package twitter.user;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class JdbcUserRepository implements UserManager {

    private SimpleJdbcTemplate jdbcTemplate;

    
	private class UserRowMapper implements ParameterizedRowMapper<User> {

        public User mapRow(ResultSet rs, int rowNum) throws SQLException {
            return mapUser(rs);
        }

    }
	
	
	/**
	 * The mapper holds no state, so one instance serves every query.
	 */
	private ParameterizedRowMapper<User> rowMapper = new UserRowMapper();

	
	public JdbcUserRepository(DataSource dataSource) {
        this.jdbcTemplate = new SimpleJdbcTemplate(dataSource);
    }
	
	
	public List<User> getAllUsers() {
		
		// The join keeps only users whose role_id matches a user_role value.
		String sql = "select u.*, ur.role_name from users u, user_role ur where u.role_id = ur.value";
		
    	return this.jdbcTemplate.query(sql, new UserRowMapper());
	}
	

	public User checkUserAuthentication(String username, String password) {
		// Username and password are bound as parameters and must match a stored row exactly.
		String sql = "select u.*, ur.role_name from users u, user_role ur where u.uname = ? and u.pwd = ? and u.role_id = ur.value;";
		
		User user = new User();
		
		try{
			// queryForObject expects exactly one row; an empty result is turned into null below,
			// while more than one row throws an exception that is not caught here.
			user = this.jdbcTemplate.queryForObject(sql, rowMapper, username, password);
		} catch(EmptyResultDataAccessException e){
			System.out.println("Exception e : " + e.toString());
			user = null;
		}	
    	
		
		return user;
	}


	private User mapUser(ResultSet rs) throws SQLException {
		
		int id = rs.getInt("ID");
		String uname = rs.getString("UNAME");
		String pwd = rs.getString("PWD");
		String name = rs.getString("NAME");
		String surname = rs.getString("SURNAME");
		int roleId = rs.getInt("ROLE_ID");
		String roleName = rs.getString("ROLE_NAME");
		String createDate = rs.getString("CREATE_DATE");
		// The deactivate date is not read from the row; every mapped User gets this fixed value.
		String deactivateDate = "AKTIF";
		int status = rs.getInt("STATUS");
		
		return new User(id, uname, pwd, name, surname, roleId, roleName, createDate, deactivateDate, status);
	}
	
	
}
