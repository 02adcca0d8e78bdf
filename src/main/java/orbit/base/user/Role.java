/*
 * Roles are flat cached entities with no hierarchy: the notify methods clear only the role's own
 * info entry and pass ACL changes on to Resource, and lookups use the CM cache with Entity as the
 * fallback. isPermitted checks the model configuration, the deleted flag and the role's allowed
 * actions, then only the role's own ACL entry.
 */
package orbit.base.user;

import java.util.List;
import java.util.Map;

import net.sf.ehcache.Ehcache;

import orbit.base.user.key.AclKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定义角色实例基类，缺省继承这个基类实现自己的Role类，开发者需要继承该对象。
 * 本类虽然作为Role的基类，但是Role的信息实例不支持继承属性，因此直接用基类就可以。
 * 
 *
 */
public abstract class Role {
	private static final Logger logger = LoggerFactory.getLogger(Role.class);
	
	private Object id = null;
	private boolean deleted = false;
	
	/**
	 * 添加通知
	 * @param roleId
	 */
	public static void notifyAdd(Object roleId)
	{
		//角色不需要维护层级关系，因此直接更新本身的缓存
		Ehcache cache = CM.getRoleInfoCache();
		if (cache != null) cache.remove(roleId);
	}
	
	/**
	 * 删除角色，需要刷新缓存和通知其他对依赖这个资源的数据进行清理
	 * @param roleId
	 */
	public static void notifyDelete(Object roleId)
	{
		//标注角色已经删除
		Ehcache cache = CM.getRoleInfoCache();
		// Only a role that is already cached is flagged as deleted, so holders of that instance
		// are refused in isPermitted; the entry is then removed.
		if (cache != null && cache.isKeyInCache(roleId))
		{
			Role role = getRole(roleId);
			if (role != null) role.setDeleted(true);
			//角色不需要维护层级关系，因此直接更新本身的缓存
			cache.remove(roleId);
		}
		//通知权限
		notifyChangeAcl(roleId, null, null);
		// The role id goes in the second position with the group left null, the reverse of
		// Group.notifyDelete.
		Resource.notifyChangeGroupRoleAcl(null, roleId, null, null);
	}
	
	/**
	 * 变更权限
	 * @param roleId
	 * @param resourceName
	 * @param resourceId
	 */
	public static void notifyChangeAcl(Object roleId, String resourceName, Object resourceId)
	{
		Resource.notifyChangeRoleAcl(roleId, resourceName, resourceId);
	}
	
	public static void notifyUpdate(Object roleId)
	{
		Ehcache cache = CM.getRoleInfoCache();
		// The cached instance is refreshed through Entity; roles that are not cached are left to
		// load on demand.
		if (cache != null && cache.isKeyInCache(roleId)) 
			Entity.refreshInfo(cache.get(roleId).getObjectValue(), UserModel.roleInfoModel, roleId);
	}

	public static Role getRole(Object roleId)
	{
		Ehcache cache = CM.getRoleInfoCache();
		if (cache != null) return (Role)CM.getRoleInfoCache().get(roleId).getObjectValue();
		return getRoleFromDB(roleId);
	}
	
	public static Role getRoleFromDB(Object roleId)
	{
		return (Role)Entity.getInfo(UserModel.roleInfoModel,roleId);
	}
	
	public static boolean checkAction(String resourceName, String action)
	{
		List actionList = UserModel.getRoleActionList(resourceName);
		boolean bResult = false;
		// An unconfigured resource yields a null list and counts as not allowed.
		if (actionList == null) bResult=false;
		else bResult= actionList.contains(action);
		if (!bResult) {
			logger.warn("[UMOD]角色不具备资源[{}]的操作权限[{}]，未配置资源或操作权限，请检查用户模型配置", resourceName, action);
		}
		return bResult;
	}
	
	public boolean isPermitted(String resourceName, Object resourceId, String action)
	{
		//用户模型配置问题，这里的资源在系统中未定义
		if (UserModel.getResourceModel(resourceName).roleAclModel == null) return false;
		//如果角色已经被删除，那么永远拒绝
		if (isDeleted()) return false;
		//权限验证，如果角色不具备这个权限，那么直接拒绝授权
		if (!checkAction(resourceName, action)) return false;

		Permission p = null;
		Ehcache cache = CM.getRoleAclCache(resourceName);
		//需要查询缓存
		if (cache != null) {
			// The cache holds one action-to-Permission map per role and resource; a missing action
			// is fetched from Entity and put into that map for later checks.
			AclKey key = new AclKey(getId(), resourceId);
			Map aclMap = (Map)cache.get(key).getObjectValue();
			p = (Permission) aclMap.get(action);
			if (p == null) {
				p = Entity.getRolePermission(getId(), resourceName, resourceId, action);
				aclMap.put(action, p);
			}
		}//查询数据库 
		else {
			p = Entity.getRolePermission(getId(),resourceName,resourceId,action);
		}
		
		//仅白名单接受授权
		if (p.getPermission() == Permission.WHITE) return true;
		// NONE and BLACK both end here, and unlike Group there is no parent step, so a role grants
		// only with an explicit WHITE entry.
		return false;
	}
	

	public Object getId()
	{
		return id;
	}

	public void setId(Object id)
	{
		this.id = id;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	} 
	
	public abstract String getName();	
}
