/*
 * Cache key of group id, role id and resource id, in that order.
 */
package orbit.base.user.key;

/**
 * 组中角色对资源的权限缓存键
 */
public class GroupRoleAclKey extends Key {
	public GroupRoleAclKey(Object groupId, Object roleId, Object resourceId) {
		super(new Object[] {groupId, roleId, resourceId});
	}
}
