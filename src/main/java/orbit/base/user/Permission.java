/*
 * Wraps one of three ACL states: WHITE grants, BLACK denies outright, and NONE leaves the decision
 * to other rules; the constants are shared instances of each state.
 */
package orbit.base.user;

public class Permission {
	public static final int WHITE = 1;
	public static final int BLACK = -1;
	public static final int NONE = 0;
	
	public static final Permission PERMISSION_WHITE = new Permission(Permission.WHITE);
	public static final Permission PERMISSION_BLACK = new Permission(Permission.BLACK);
	public static final Permission PERMISSION_NONE = new Permission(Permission.NONE);
	
	private int permission = NONE;
	
	public Permission(int permission)
	{
		this.permission = permission;
	}
	
	public int getPermission()
	{
		return this.permission;
	}
}
