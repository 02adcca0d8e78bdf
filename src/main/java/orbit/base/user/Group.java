/*
 * Group instances are held in caches obtained from CM, and Entity reads the database when a cache
 * is absent; the static notify methods keep those caches consistent after groups are added,
 * deleted, updated or moved. Lookups of parents, children and members all follow this
 * cache-or-database pattern. Their user-aware variants drop private groups the user does not
 * belong to. isPermitted first checks the model configuration, the deleted flag and the group's
 * allowed actions, then the group's own ACL entry, and finally, when the group extends parent
 * permission, each parent in turn. Subclasses supply the name, the private flag and whether parent
 * permissions are inherited.
 */
package orbit.base.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Ehcache;

import orbit.base.user.key.AclKey;

import org.apache.commons.collections.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定义组织实例基类，缺省继承这个基类实现自己的Group类，开发者需要继承该对象
 *
 */
public abstract class Group {
	private static final Logger logger = LoggerFactory.getLogger(Group.class);
	
	/**
	 * Set from outside; it is the key into every group cache and ACL lookup.
	 */
	private Object id = null;
	/**
	 * notifyDelete sets this on the cached instance, so callers still holding that instance are
	 * refused in isPermitted.
	 */
	private boolean deleted = false;
	
	/**
	 * 添加通知，需要刷新父类的依赖
	 * @param groupId
	 */
	public static void notifyAdd(Object groupId)
	{
		//更新各个组织的组织列表，先删除
		Ehcache cache = CM.getGroupChildIdListCache();
		if (cache != null)
		{
			// Each parent's cached child list is dropped so that the new group appears when that
			// list is next read.
			List parentIdList = getParentIdList(groupId);
			for (int i=0;i<parentIdList.size();i++) cache.remove(parentIdList.get(i));
		}		
		cache = CM.getGroupInfoCache();
		if (cache != null) cache.remove(groupId);
	}
	
	/**
	 * 删除组织，需要刷新缓存和通知其他对依赖这个资源的数据进行清理
	 * @param groupId
	 */
	public static void notifyDelete(Object groupId)
	{
		//标注组织已经删除
		Ehcache infoCache = CM.getGroupInfoCache();
		// The isKeyInCache guard means only an instance already cached is flagged, without loading
		// the group just to mark it.
		if (infoCache != null && infoCache.isKeyInCache(groupId))
		{
			Group group = getGroup(groupId);
			if (group != null) group.setDeleted(true);
		}

		//更新各个组织的组织列表，先删除
		Ehcache cache = CM.getGroupChildIdListCache();
		if (cache != null)
		{
			// The parent list is read here, before its own cache entry is cleared below, so the
			// parents of the deleted group are still known.
			List parentIdList = getParentIdList(groupId);
			for (int i=0;i<parentIdList.size();i++) cache.remove(parentIdList.get(i));
			cache.remove(groupId);
		}
		cache = CM.getGroupParentIdListCache();
		if (cache != null) cache.remove(groupId);
		//清理组织的用户列表
		removeUserIdListCache(groupId);
		// The info entry is removed only after the flag was set on the cached instance.
		if (infoCache != null) infoCache.remove(groupId);
		//通知其他与这个组织有关的资源数据变化
		notifyChangeAcl(groupId, null, null);
		// Both notifications name only this group and pass null for the resource and role
		// arguments.
		Resource.notifyChangeGroupRoleAcl(groupId, null, null, null);
	}
	
	/**
	 * 更新
	 * @param groupId
	 */
	public static void notifyUpdate(Object groupId)
	{
		Ehcache cache = CM.getGroupInfoCache();
		// Entity.refreshInfo is given the cached instance itself; ids that are not cached are left
		// to load on demand.
		if (cache != null && cache.isKeyInCache(groupId)) 
			Entity.refreshInfo(cache.get(groupId).getObjectValue(), UserModel.groupInfoModel, groupId);		
	}
	
	/**
	 * 变更父级结构
	 * @param groupId
	 */
	public static void notifyChangeParent(Object groupId)
	{
		//更新各个组织的组织列表
		Ehcache childCache = CM.getGroupChildIdListCache();
		// The first pass uses the parent list still cached from before the change.
		if (childCache != null)
		{
			//关联到组织列表都需要变更
			List parentIdList = getParentIdList(groupId);
			for (int i=0;i<parentIdList.size();i++) childCache.remove(parentIdList.get(i));
		}
		Ehcache cache = CM.getGroupParentIdListCache();
		if (cache != null) cache.remove(groupId);
		// After the parent-list entry is removed, getParentIdList reads the list again, so the
		// child lists of the current parents are cleared as well as those of the old ones.
		if (childCache != null)
		{
			//关联到组织列表都需要变更
			List parentIdList = getParentIdList(groupId);
			for (int i=0;i<parentIdList.size();i++) childCache.remove(parentIdList.get(i));
		}
	}
	
	/**
	 * 变更子级结构，仅清除修改节点的缓存
	 * @param groupId
	 */
	public static void notifyChangeChild(Object groupId)
	{
		//更新各个组织的组织列表，仅需要删除当前组织
		Ehcache cache = CM.getGroupChildIdListCache();
		// The children's parent lists are left untouched; only this group's child list is dropped.
		if (cache != null) cache.remove(groupId);
	}
	
	/**
	 * 变更资源权限
	 * @param groupId
	 * @param resourceName
	 * @param resourceId
	 */
	public static void notifyChangeAcl(Object groupId, String resourceName, Object resourceId)
	{
		Resource.notifyChangeGroupAcl(groupId, resourceName, resourceId);
	}
	
	/**
	 * 删除组织的用户列表
	 * @param groupId
	 */
	public static void removeUserIdListCache(Object groupId)
	{
		//清理组织的用户列表
		Ehcache cache = CM.getGroupUserIdListCache();
		if (cache != null) cache.remove(groupId);
	}
	
	public static Group getGroup(Object groupId)
	{
		Ehcache cache = CM.getGroupInfoCache();
		if (cache != null)
		{
			// While an info cache exists, the database is reached only through the cache; Entity
			// is called directly only when CM returns no cache.
			return (Group)cache.get(groupId).getObjectValue();
		}
		return getGroupFromDB(groupId);
	}
	
	public static Group getGroupFromDB(Object groupId)
	{
		return (Group)Entity.getInfo(UserModel.groupInfoModel, groupId);
	}
	
	/**
	 * Returns the group only when the user is among its members; otherwise it returns null, as it
	 * does for an unknown id.
	 */
	public static Group getGroup(User user, Object groupId)
	{
		Group group = getGroup(groupId);
		if (group == null) return null;
		if (group.getUserIdList().contains(user.getId())) return group;
		return null;
	}
	
	public static List getParentIdList(Object groupId)
	{
		Ehcache cache = CM.getGroupParentIdListCache();
		if (cache != null)
		{
			return (List)cache.get(groupId).getObjectValue();
		}
		return getParentIdListFromDB(groupId);
	}
	
	public static List getParentIdListFromDB(Object groupId)
	{
		return Entity.getParentIdList(UserModel.groupGroupModel, groupId);
	}
	
	public List getParentIdList()
	{
		return getParentIdList(getId());
	}
	
	/**
	 * Example: parents [A, B], where A is private without the user as a member and B is public,
	 * gives [B]. Ids with no group are skipped.
	 */
	public static List getParentIdList(User user, Object groupId)
	{
		List parentIdList = getParentIdList(groupId);
		List resultList = new ArrayList();
		for (int i=0;i<parentIdList.size();i++)
		{
			Object objGroupId = parentIdList.get(i);
			Group group = getGroup(objGroupId);
			if (group == null) continue;
			if (group.isPrivate())
			{
				if (group.getUserIdList().contains(user.getId())) resultList.add(objGroupId);
				continue;
			}
			resultList.add(objGroupId);
		}
		return resultList;
	}
	
	public List getParentIdList(User user)
	{
		return getParentIdList(user, getId());
	}
	
	/**
	 * Walks up the ancestors while each one extends parent permission. Example: A extends with
	 * parent B, B extends with parent C, C does not extend, so A gives B and C, and C's own
	 * parents are not added. An unknown id gives an empty list.
	 */
	public static List getPermissionParentIdList(Object groupId)
	{
		List permissionParentIdList = new ArrayList();
		Group group = getGroup(groupId);
		if (group == null) return permissionParentIdList;
		if (group.isExtendParentPermission()) {
			List parentIdList = group.getParentIdList();
			permissionParentIdList = ListUtils.sum(permissionParentIdList, parentIdList);
			for (int i=0;i<parentIdList.size();i++)
			{
				permissionParentIdList = ListUtils.sum(permissionParentIdList,
						getPermissionParentIdList(parentIdList.get(i))
						);
			}
			return permissionParentIdList;
		}
		return permissionParentIdList;
	}
	
	public List getPermissionParentIdList()
	{
		return getPermissionParentIdList(getId());
	}
	
	public static List getChildIdList(Object groupId)
	{
		Ehcache cache = CM.getGroupChildIdListCache();
		if (cache != null)
		{
			// Null stands for the top level. It is mapped to CM.NULLKEY only as the cache key; the
			// database path receives null as it is.
			if (groupId == null) groupId =  CM.NULLKEY;
			return  (List)cache.get(groupId).getObjectValue();
		}
		return getChildIdListFromDB(groupId);
	}
	
	public static List getChildIdListFromDB(Object groupId)
	{
		return Entity.getChildIdList(UserModel.groupGroupModel, groupId);		
	}
	
	public List getChildIdList()
	{
		return getChildIdList(getId());
	}
	
	public static List getChildIdList(User user, Object groupId)
	{
		List childIdList = getChildIdList(groupId);
		List resultList = new ArrayList();
		for (int i=0;i<childIdList.size();i++)
		{
			Object objGroupId = childIdList.get(i);
			Group group = getGroup(objGroupId);
			if (group == null) continue;
			if (group.isPrivate())
			{
				if (group.getUserIdList().contains(user.getId())) resultList.add(objGroupId);
				continue;
			}
			resultList.add(objGroupId);
		}
		return resultList;
	}
	
	public List getChildIdList(User user)
	{
		return getChildIdList(user, getId());
	}
	
	public static List getUserIdList(Object groupId)
	{
		Ehcache cache = CM.getGroupUserIdListCache();
		if (cache != null)
		{
			return  (List)cache.get(groupId).getObjectValue();
		}
		return getUserIdListFromDB(groupId);
	}
	
	public static List getUserIdListFromDB(Object groupId)
	{
		// Members are read as the group's children in the user-group model.
		return Entity.getChildIdList(UserModel.userGroupModel, groupId);		
	}
	
	public List getUserIdList()
	{
		return getUserIdList(getId());
	}
	
	public static boolean checkAction(String resourceName, String action)
	{
		// An unconfigured resource gives a null list, which is treated as not allowed and logged
		// like a missing action.
		List actionList = UserModel.getGroupActionList(resourceName);
		boolean bResult = false;
		if (actionList == null) bResult=false;
		else bResult= actionList.contains(action);
		if (!bResult)
		{
			logger.warn("[UMOD]组织不具备资源[{}]的操作权限[{}]，未配置资源或操作权限，请检查用户模型配置", resourceName, action);
		}
		return bResult;
	}
	
	public boolean isPermitted(String resourceName, Object resourceId, String action)
	{
		//用户模型配置问题，这里的资源在系统中未定义
		if (UserModel.getResourceModel(resourceName).groupAclModel == null) return false;
		//如果组织已经被删除，那么永远拒绝
		if (isDeleted()) return false;
		//权限验证，如果组织不具备这个权限，那么直接拒绝授权
		if (!checkAction(resourceName, action)) return false;

		Permission p = null;
		Ehcache cache = CM.getGroupAclCache(resourceName);
		//需要查询缓存，因为有可能是首次查询
		if (cache != null)
		{
			// Each cache entry per group and resource is a map from action to Permission. A
			// missing action is filled from Entity and stored in that map, so later checks of the
			// same action skip the database.
			AclKey key = new AclKey(getId(), resourceId);
			Map aclMap = (Map)cache.get(key).getObjectValue();
			p = (Permission) aclMap.get(action);
			if (p == null) {
				p = Entity.getGroupPermission(getId(), resourceName, resourceId, action);
				aclMap.put(action, p);
			}
		} else {
			p = Entity.getGroupPermission(getId(), resourceName, resourceId, action);
		}
		
		//给定权限黑名单，因为是最后判定，因此不再继续
		if (p.getPermission()==Permission.BLACK) return false;
		//给定白名单，同样不再向上判定，接受授权
		if (p.getPermission()==Permission.WHITE) return true;
		
		//如果没有权限黑白名单，那么判定是否继续向父级传递。如果不传递，直接否决
		if (!isExtendParentPermission()) return false;

		//向上级递归判定,父级也有配置的组织不在递归，只要有一个结果是有权限的，即认为组织具有权限。
		List parentIdList = getParentIdList();
		// Reaching here means the entry was NONE and the group extends parent permission, because
		// BLACK or WHITE on this group has already decided the result regardless of any parent. An
		// empty or null parent list denies.
		if ( parentIdList == null || parentIdList.size()==0 ) return false;
		// Each parent runs its own full isPermitted, including its deleted flag, action check and
		// extend setting. Example: this group is NONE with parents [P, Q], P is NONE without
		// extension and Q is WHITE, so P gives false, Q gives true and the result is true. Unknown
		// parent ids are skipped.
		for (int i=0;i<parentIdList.size();i++)
		{
			 Group parentGroup = getGroup(parentIdList.get(i));
			 if (parentGroup == null) continue;
			 if (parentGroup.isPermitted(resourceName, resourceId, action))
			 {
				 return true;
			 }
		}	
		return false;
	}
	
	public GroupTree getTree()
	{
		// The tree is rooted at this group and is not filtered by any user.
		return new GroupTree(getId());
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
	public abstract boolean isExtendParentPermission();
	public abstract boolean isPrivate();
}
