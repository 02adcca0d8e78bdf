/*
 * User subclass with a fixed identity: both id and name are "Anonymous", isAnonymous returns true,
 * and superuser and all three extend-permission flags return false.
 */
package orbit.base.user;

public class AnonymousUser extends User {
	public AnonymousUser() {
		setId("Anonymous");
	}

	public String getName() {
		return "Anonymous";
	}

	public boolean isExtendGroupPermission() {
		return false;
	}

	public boolean isExtendRolePermission() {
		return false;
	}

	public boolean isExtendGroupRolePermission() {
		return false;
	}

	public boolean isSuperuser() {
		return false;
	}

	public boolean isAnonymous() {
		return true;
	}
}
