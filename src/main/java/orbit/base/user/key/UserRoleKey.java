/*
 * Cache key of a user id and a group id, with getters reading the two fields back in that order.
 */
package orbit.base.user.key;

/**
 * 用户在组中的角色列表缓存键
 */
public class UserRoleKey extends Key {
	public UserRoleKey(Object userId, Object groupId) {
		super(new Object[] {userId, groupId});
	}

	public Object getUserId() {
		return field(0);
	}

	public Object getGroupId() {
		return field(1);
	}
}
