/*
 * Cache key of a group id and a role id, in that order.
 */
package orbit.base.user.key;

/**
 * 组中角色有权限的资源ID列表缓存键
 */
public class GroupRoleAclListKey extends Key {
	public GroupRoleAclListKey(Object groupId, Object roleId) {
		super(new Object[] {groupId, roleId});
	}
}
