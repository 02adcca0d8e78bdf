/*
 * Cache key pairing a user, group or role id with a resource id.
 */
package orbit.base.user.key;

/**
 * 用户、组或角色对资源的权限缓存键
 */
public class AclKey extends Key {
	public AclKey(Object id, Object resourceId) {
		super(new Object[] {id, resourceId});
	}
}
