/*
 * An application account as the session holds it under loginData; only id, name and surname can be
 * read back.
 */
package twitter.user;

/**
 * An account of the application, with its role; the session holds it as loginData.
 */
public class User {

	private int id;
	private String uname;
	private String pwd;
	private String name;
	private String surname;
	private int roleId;
	private String roleName;
	private String createDate;
	private String deactivateDate;
	private int status;

	/**
	 * Leaves every field at its default, zero or null.
	 */
	public User() {

	}

	/**
	 * Takes the values in column order; the tests pass id 77, which later shows up as
	 * last_synch_by of a looked-up user.
	 */
	public User(int id, String uname, String pwd, String name, String surname, int roleId, String roleName,
			String createDate, String deactivateDate, int status) {
		this.id = id;
		this.uname = uname;
		this.pwd = pwd;
		this.name = name;
		this.surname = surname;
		this.roleId = roleId;
		this.roleName = roleName;
		this.createDate = createDate;
		this.deactivateDate = deactivateDate;
		this.status = status;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getSurname() {
		return surname;
	}
}
