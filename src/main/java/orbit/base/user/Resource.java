/*
 * Keeps cached resource data consistent and answers lookups on it: resource objects, parent/child
 * and reference links, and access-control id lists. The static notify methods run after a resource
 * or an ACL changes. Each one drops the affected cache entries so that later lookups read fresh
 * data. notifyDelete also flags the cached object as deleted and clears the ACL entries tied to
 * the resource. Lookups use a cache when the CM getter returns one for the type, and otherwise
 * load through Entity. The permission-aware variants filter ids through User.isPermitted, and
 * getIdList merges user, role, group and group-role grants.
 */
package orbit.base.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Ehcache;

import orbit.base.user.key.AclKey;
import orbit.base.user.key.GroupRoleAclKey;
import orbit.base.user.key.GroupRoleAclListKey;

import org.apache.commons.collections.ListUtils;

/**
 * Subclasses supply getName. Each instance carries a resource name, an id and a deleted flag,
 * while most of the behaviour is static and keyed by the pair (resourceName, resourceId).
 */
abstract public class Resource {

	/**
	 * Filled in by getResourceFromDB. The instance-level relation lookups pass it on as the
	 * resource type, so it must be set before those are used.
	 */
	private String resourceName = null;
	/**
	 * Set through setId, and used together with resourceName as the key for every instance-level
	 * lookup.
	 */
	private Object id = null;
	/**
	 * Set to true only by notifyDelete, and only on the object held in the resource-info cache, so
	 * code still holding that same object can see it was removed.
	 */
	private boolean deleted = false;
	
	/**
	 * Runs after a resource is created. It drops the child-id lists of the resource's parents and
	 * reference parents so they no longer lack the new id. It also drops any stale info entry for
	 * the id and the cached id list of the whole type.
	 */
	public static void notifyAdd(String resourceName, Object resourceId) {
		Ehcache cacheChildIdList = CM.getResourceChildIdListCache(resourceName);
		if (cacheChildIdList != null) {
			List listOldParentId = getParentIdList(resourceName, resourceId);
			for (int i = 0; i < listOldParentId.size(); i++) {
				cacheChildIdList.remove(listOldParentId.get(i));
			}
		}
		List listParentResName = UserModel.getParentResNameList(resourceName);
		if (listParentResName != null) {
			for (int i = 0; i < listParentResName.size(); i++) {
				String strParentResName = (String) listParentResName.get(i);
				// Reference child lists are kept per pair of parent type and this type, so each
				// parent type is handled on its own.
				Ehcache cacheReferenceChildIdList = CM.getReferenceChildIdListCache(strParentResName, resourceName);
				if (cacheReferenceChildIdList != null) {
					List listOldParentId = getReferenceParentIdList(strParentResName, resourceName, resourceId);
					for (int j = 0; j < listOldParentId.size(); j++) {
						cacheReferenceChildIdList.remove(listOldParentId.get(j));
					}
				}
			}
		}
		
		Ehcache cacheResourceInfo = CM.getResourceInfoCache(resourceName);
		if (cacheResourceInfo != null) {
			cacheResourceInfo.remove(resourceId);
		}
		// The id list is keyed only by resource name, so the whole list for the type is dropped
		// rather than edited.
		CM.getResourceIdListCache().remove(resourceName);
	}
	
	/**
	 * Runs after a resource is removed, and the order of steps matters. The cached object is
	 * flagged first. Each parent list is read before its own entry is dropped, because the old
	 * parent ids decide which child lists must be invalidated.
	 */
	public static void notifyDelete(String resourceName, Object resourceId) {
		Ehcache cacheResourceInfo = CM.getResourceInfoCache(resourceName);
		if (cacheResourceInfo != null) {
			// Only an object already in the cache is flagged; the isKeyInCache check keeps
			// getResource from being called for an id that is not cached.
			if (cacheResourceInfo.isKeyInCache(resourceId) == true) {
				Resource resource = getResource(resourceName, resourceId);
				if (resource != null) {
					resource.setDeleted(true);
				}
			}
		}
		Ehcache cacheChildIdList = CM.getResourceChildIdListCache(resourceName);
		if (cacheChildIdList != null) {
			List listOldParentId = getParentIdList(resourceName, resourceId);
			for (int i = 0; i < listOldParentId.size(); i++) {
				cacheChildIdList.remove(listOldParentId.get(i));
			}
			// The deleted resource's own child list is dropped as well, since it can no longer act
			// as a parent.
			cacheChildIdList.remove(resourceId);
		}
		Ehcache cacheParentIdList = CM.getResourceParentIdListCache(resourceName);
		if (cacheParentIdList != null) {
			CM.getResourceParentIdListCache(resourceName).remove(resourceId);
		}
		List listParentResName = UserModel.getParentResNameList(resourceName);
		if (listParentResName != null) {
			for (int i = 0; i < listParentResName.size(); i++) {
				String strParentResName = (String) listParentResName.get(i);
				Ehcache cacheReferenceChildIdList = CM.getReferenceChildIdListCache(strParentResName, resourceName);
				if (cacheReferenceChildIdList != null) {
					List listOldParentId = getReferenceParentIdList(strParentResName, resourceName, resourceId);
					for (int j = 0; j < listOldParentId.size(); j++) {
						cacheReferenceChildIdList.remove(listOldParentId.get(j));
					}
					cacheReferenceChildIdList.remove(resourceId);
				}
			}
		}
		// For each child type linked to this type by reference, the deleted id's reference-parent
		// entry is dropped.
		List listChildResName = UserModel.getChildResNameList(resourceName);
		if (listChildResName != null) {
			for (int i = 0; i < listChildResName.size(); i++) {
				String strChildResName = (String) listChildResName.get(i);
				Ehcache cacheReferenceParentIdList = CM.getReferenceParentIdListCache(resourceName, strChildResName);
				if (cacheReferenceParentIdList != null) {
					cacheReferenceParentIdList.remove(resourceId);
				}
			}
		}
		// The info entry is removed only after the deleted flag was set on the cached object and
		// the link caches were cleared.
		if (cacheResourceInfo != null) {
			CM.getResourceInfoCache(resourceName).remove(resourceId);
		}
		CM.getResourceIdListCache().remove(resourceName);
		// Passing null principal ids clears every group, role, user and group-role ACL entry
		// matched for this resource id. It also empties the per-principal id lists of this type.
		notifyChangeGroupAcl(null, resourceName, resourceId);
		notifyChangeRoleAcl(null, resourceName, resourceId);
		notifyChangeUserAcl(null, resourceName, resourceId);
		notifyChangeGroupRoleAcl(null, null, resourceName, resourceId);
	}
	
	/**
	 * Refreshes the cached object in place through Entity.refreshInfo instead of evicting it, so
	 * objects returned by earlier getResource calls see the new data. Nothing happens when the id
	 * is not cached.
	 */
	public static void notifyUpdate(String resourceName, Object resourceId) {
		Ehcache cacheResourceInfo = CM.getResourceInfoCache(resourceName);
		if (cacheResourceInfo != null) {
			if (cacheResourceInfo.isKeyInCache(resourceId) == true) {
				Entity.refreshInfo(
					CM.getResourceInfoCache(resourceName).get(resourceId).getObjectValue(),
					UserModel.getResourceInfoModel(resourceName),
					resourceId
					);
			}
		}
	}
	
	/**
	 * Runs after a resource's parents change. It invalidates the child lists of the old parents,
	 * drops the resource's parent entry, then reads the parent list again and invalidates the
	 * child lists of the parents it now reports. Swapping the first two steps would lose the old
	 * parent ids.
	 */
	public static void notifyChangeParent(String resourceName, Object resourceId) {
		Ehcache cacheChildIdList = CM.getResourceChildIdListCache(resourceName);
		if (cacheChildIdList != null) {
			List listOldParentId = getParentIdList(resourceName, resourceId);
			for (int i = 0; i < listOldParentId.size(); i++) {
				cacheChildIdList.remove(listOldParentId.get(i));
			}
		}
		Ehcache cacheParentIdList = CM.getResourceParentIdListCache(resourceName);
		if (cacheParentIdList != null) {
			cacheParentIdList.remove(resourceId);
		}
		if (cacheChildIdList != null) {
			List listNewParentId = getParentIdList(resourceName, resourceId);
			for (int i = 0; i < listNewParentId.size(); i++) {
				cacheChildIdList.remove(listNewParentId.get(i));
			}
		}
	}
	
	/**
	 * Follows the same sequence as notifyChangeParent for a reference link. A null parent type
	 * makes it recurse once for each parent type that UserModel.getParentResNameList gives for the
	 * child type.
	 */
	public static void notifyChangeReferenceParent(String parentResourceName, String childResourceName, Object resourceId) {
		if (parentResourceName == null) {
			List listParentResName = UserModel.getParentResNameList(childResourceName);
			for (int i = 0; i < listParentResName.size(); i++) {
				notifyChangeReferenceParent((String) listParentResName.get(i), childResourceName, resourceId);
			}
			return;
		}
		Ehcache cacheReferenceChildIdList = CM.getReferenceChildIdListCache(parentResourceName, childResourceName);
		if (cacheReferenceChildIdList != null) {
			List listOldParentId = getReferenceParentIdList(parentResourceName, childResourceName, resourceId);
			for (int i = 0; i < listOldParentId.size(); i++) {
				cacheReferenceChildIdList.remove(listOldParentId.get(i));
			}
		}
		Ehcache cacheReferenceParentIdList = CM.getReferenceParentIdListCache(parentResourceName, childResourceName);
		if (cacheReferenceParentIdList != null) {
			cacheReferenceParentIdList.remove(resourceId);
		}
		if (cacheReferenceChildIdList != null) {
			List listNewParentId = getReferenceParentIdList(parentResourceName, childResourceName, resourceId);
			for (int i = 0; i < listNewParentId.size(); i++) {
				cacheReferenceChildIdList.remove(listNewParentId.get(i));
			}
		}
	}
	
	/**
	 * Drops only the child list stored under resourceId, so the caller passes the parent whose
	 * children changed.
	 */
	public static void notifyChangeChild(String resourceName, Object resourceId) {
		Ehcache cacheChildIdList = CM.getResourceChildIdListCache(resourceName);
		if (cacheChildIdList != null) {
			cacheChildIdList.remove(resourceId);
		}
	}
	
	/**
	 * A null child type makes it recurse once for each child type of the parent type.
	 */
	public static void notifyChangeReferenceChild(String parentResourceName, String childResourceName, Object resourceId) {
		if (childResourceName == null) {
			List listChildResName = UserModel.getChildResNameList(parentResourceName);
			for (int i = 0; i < listChildResName.size(); i++) {
				notifyChangeReferenceChild(parentResourceName, (String) listChildResName.get(i), resourceId);
			}
			return;
		}
		Ehcache cacheReferenceChildIdList = CM.getReferenceChildIdListCache(parentResourceName, childResourceName);
		if (cacheReferenceChildIdList != null) {
			cacheReferenceChildIdList.remove(resourceId);
		}
	}
	
	/**
	 * groupId or resourceId may be null to widen the invalidation, as handled in
	 * removeGroupAclCache.
	 */
	public static void notifyChangeGroupAcl(Object groupId, String resourceName, Object resourceId) {
		removeGroupAclCache(groupId, resourceName, resourceId);
		removeGroupAclResourceIdListCache(groupId, resourceName);
	}
	
	/**
	 * Empty strings count as null here. A null resource name recurses over every resource name
	 * with a null resource id, which empties each type's cache for that group, or fully when the
	 * group is also null. Otherwise there are three cases. Both ids set removes one key, and both
	 * null clears the cache. Exactly one set removes each cached key that key.match accepts; for
	 * example, groupId 7 with resourceId null scans every key against AclKey(7, null).
	 */
	private static void removeGroupAclCache(Object groupId, String resourceName, Object resourceId) {
		Ehcache cacheGroupAcl = CM.getGroupAclCache(resourceName);
		// A blank resource name passes this test even when no cache was found, so that the fan-out
		// below can run.
		if (cacheGroupAcl != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(groupId)) groupId = null;
			if ("".equals(resourceName)) resourceName = null;
			if ("".equals(resourceId)) resourceId = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeGroupAclCache(groupId, (String) listResourceName.get(i), null);
				}
				return;
			}
			AclKey key = new AclKey(groupId, resourceId);
			if ((groupId != null) && (resourceId != null)) {
				cacheGroupAcl.remove(key);
			} else if ((groupId == null) && (resourceId == null)) {
				cacheGroupAcl.removeAll();
			} else {
				// Removal uses the exact cached key found by the scan, not the partial key built
				// above.
				for (Iterator i = cacheGroupAcl.getKeys().iterator(); i.hasNext(); ) {
					AclKey aclTempKey = (AclKey) i.next();
					if (key.match(aclTempKey)) {
						cacheGroupAcl.remove(aclTempKey);
					}
				}
			}
		}
	}
	
	/**
	 * These lists are keyed by group id alone. A non-null group drops one entry, and a null group
	 * clears the type's cache. A blank resource name repeats this for every type.
	 */
	private static void removeGroupAclResourceIdListCache(Object groupId, String resourceName) {
		Ehcache cacheGroupAclResourceIdList = CM.getGroupAclResourceIdListCache(resourceName);
		if (cacheGroupAclResourceIdList != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(groupId)) groupId = null;
			if ("".equals(resourceName)) resourceName = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeGroupAclResourceIdListCache(groupId, (String) listResourceName.get(i));
				}
				return;
			}
			if (groupId != null) {
				cacheGroupAclResourceIdList.remove(groupId);
			} else {
				cacheGroupAclResourceIdList.removeAll();
			}
		}
	}
	
	/**
	 * Uses the same scheme as notifyChangeGroupAcl, applied to the role ACL caches.
	 */
	public static void notifyChangeRoleAcl(Object roleId, String resourceName, Object resourceId) {
		removeRoleAclCache(roleId, resourceName, resourceId);
		removeRoleAclResourceIdListCache(roleId, resourceName);
	}	

	/**
	 * Mirrors removeGroupAclCache with role ids: exact removal, full clear, or a match scan, plus
	 * the fan-out over all resource names when the name is blank.
	 */
	private static void removeRoleAclCache(Object roleId, String resourceName, Object resourceId) {
		Ehcache cacheRoleAcl = CM.getRoleAclCache(resourceName);
		if (cacheRoleAcl != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(roleId)) roleId = null;
			if ("".equals(resourceName)) resourceName = null;
			if ("".equals(resourceId)) resourceId = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeRoleAclCache(roleId, (String) listResourceName.get(i), null);
				}
				return;
			}
			AclKey key = new AclKey(roleId, resourceId);
			if ((roleId != null) && (resourceId != null)) {
				cacheRoleAcl.remove(key);
			} else if ((roleId == null) && (resourceId == null)) {
				cacheRoleAcl.removeAll();
			} else {
				for (Iterator i = cacheRoleAcl.getKeys().iterator(); i.hasNext(); ) {
					AclKey aclTempKey = (AclKey) i.next();
					if (key.match(aclTempKey)) {
						cacheRoleAcl.remove(aclTempKey);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors removeGroupAclResourceIdListCache with the cache keyed by role id.
	 */
	private static void removeRoleAclResourceIdListCache(Object roleId, String resourceName) {
		Ehcache cacheRoleAclResourceIdList = CM.getRoleAclResourceIdListCache(resourceName);
		if (cacheRoleAclResourceIdList != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(roleId)) roleId = null;
			if ("".equals(resourceName)) resourceName = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeRoleAclResourceIdListCache(roleId, (String) listResourceName.get(i));
				}
				return;
			}
			if (roleId != null) {
				cacheRoleAclResourceIdList.remove(roleId);
			} else {
				cacheRoleAclResourceIdList.removeAll();
			}
		}
	}

	/**
	 * Uses the same scheme as notifyChangeGroupAcl, applied to the per-user ACL caches.
	 */
	public static void notifyChangeUserAcl(Object userId, String resourceName, Object resourceId) {
		removeUserAclCache(userId, resourceName, resourceId);
		removeUserAclResourceIdListCache(userId, resourceName);
	}
	
	/**
	 * Mirrors removeGroupAclCache with user ids in place of group ids.
	 */
	private static void removeUserAclCache(Object userId, String resourceName, Object resourceId) {
		Ehcache cacheUserAcl = CM.getUserAclCache(resourceName);
		if (cacheUserAcl != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(userId)) userId = null;
			if ("".equals(resourceName)) resourceName = null;
			if ("".equals(resourceId)) resourceId = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeUserAclCache(userId, (String) listResourceName.get(i), null);
				}
				return;
			}
			AclKey key = new AclKey(userId, resourceId);
			if ((userId != null) && (resourceId != null)) {
				cacheUserAcl.remove(key);
			} else if ((userId == null) && (resourceId == null)) {
				cacheUserAcl.removeAll();
			} else {
				for (Iterator i = cacheUserAcl.getKeys().iterator(); i.hasNext(); ) {
					AclKey aclTempKey = (AclKey) i.next();
					if (key.match(aclTempKey)) {
						cacheUserAcl.remove(aclTempKey);
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors removeGroupAclResourceIdListCache with the cache keyed by user id.
	 */
	private static void removeUserAclResourceIdListCache(Object userId, String resourceName) {
		Ehcache cacheUserAclResourceIdList = CM.getUserAclResourceIdListCache(resourceName);
		if (cacheUserAclResourceIdList != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(userId)) userId = null;
			if ("".equals(resourceName)) resourceName = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeUserAclResourceIdListCache(userId, (String) listResourceName.get(i));
				}
				return;
			}
			if (userId != null) {
				cacheUserAclResourceIdList.remove(userId);
			} else {
				cacheUserAclResourceIdList.removeAll();
			}
		}
	}

	/**
	 * Group-role entries combine three ids. The exact-key and clear-all cases need all three set
	 * or all three null, and any other mix is handled by a scan with GroupRoleAclKey.match.
	 */
	public static void notifyChangeGroupRoleAcl(Object groupId, Object roleId, String resourceName, Object resourceId) {
		removeGroupRoleAclCache(groupId, roleId, resourceName, resourceId);
		removeGroupRoleAclResourceIdListCache(groupId, roleId, resourceName);
	}
	
	private static void removeGroupRoleAclCache(Object groupId, Object roleId, String resourceName, Object resourceId) {
		Ehcache cacheGroupRoleAcl = CM.getGroupRoleAclCache(resourceName);
		if (cacheGroupRoleAcl != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(groupId)) groupId = null;
			if ("".equals(roleId)) roleId = null;
			if ("".equals(resourceName)) resourceName = null;
			if ("".equals(resourceId)) resourceId = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeGroupRoleAclCache(groupId, roleId, (String) listResourceName.get(i), null);
				}
				return;
			}
			GroupRoleAclKey key = new GroupRoleAclKey(groupId, roleId, resourceId);
			if ((groupId != null) && (roleId != null) && (resourceId != null)) {
				cacheGroupRoleAcl.remove(key);
			} else if ((groupId == null) && (roleId == null) && (resourceId == null)) {
				cacheGroupRoleAcl.removeAll();
			} else {
				for (Iterator i = cacheGroupRoleAcl.getKeys().iterator(); i.hasNext(); ) {
					GroupRoleAclKey aclTempKey = (GroupRoleAclKey) i.next();
					if (key.match(aclTempKey)) {
						cacheGroupRoleAcl.remove(aclTempKey);
					}
				}
			}
		}
	}
	
	/**
	 * The list cache is keyed by GroupRoleAclListKey(groupId, roleId). Both ids set removes one
	 * key, both null calls removeAll, and one set triggers a match scan; for example, groupId 3
	 * with roleId null removes every key matched by (3, null).
	 */
	private static void removeGroupRoleAclResourceIdListCache(Object groupId, Object roleId, String resourceName) {
		Ehcache cacheGroupRoleAclResourceIdList = CM.getGroupRoleAclResourceIdListCache(resourceName);
		if (cacheGroupRoleAclResourceIdList != null || resourceName == null || "".equals(resourceName)) {
			if ("".equals(groupId)) groupId = null;
			if ("".equals(roleId)) roleId = null;
			if ("".equals(resourceName)) resourceName = null;
			if (resourceName == null) {
				List listResourceName = UserModel.getResourceNameList();
				for (int i = 0; i < listResourceName.size(); i++) {
					removeGroupRoleAclResourceIdListCache(groupId, roleId, (String) listResourceName.get(i));
				}
				return;
			}
			GroupRoleAclListKey key = new GroupRoleAclListKey(groupId, roleId);
			if ((groupId != null) && (roleId != null)) {
				cacheGroupRoleAclResourceIdList.remove(key);
			} else if ((groupId == null) && (roleId == null)) {
				cacheGroupRoleAclResourceIdList.removeAll();
			} else {
				for (Iterator i = cacheGroupRoleAclResourceIdList.getKeys().iterator(); i.hasNext(); ) {
					GroupRoleAclListKey aclListTempKey = (GroupRoleAclListKey) i.next();
					if (key.match(aclListTempKey)) {
						cacheGroupRoleAclResourceIdList.remove(aclListTempKey);
					}
				}
			}
		}
	}
	
	abstract public String getName();
	
	/**
	 * Reads from the resource-info cache when the type has one and falls back to getResourceFromDB
	 * otherwise. On the cache path a blank name or id is not checked.
	 */
	public static Resource getResource(String resourceName, Object resourceId) {
		Ehcache cacheResourceInfo = CM.getResourceInfoCache(resourceName);
		if (cacheResourceInfo != null) {
			return (Resource) cacheResourceInfo.get(resourceId).getObjectValue();
		} else {
			return getResourceFromDB(resourceName, resourceId);
		}
	}
	
	/**
	 * A null or empty name or id returns null without a lookup. The name is stored on the loaded
	 * instance so that its instance methods, such as getParentIdList and getTree, can pass it on.
	 */
	public static Resource getResourceFromDB(String resourceName, Object resourceId) {		
		if ((resourceName == null) || (resourceId == null) || (resourceName.equals(""))|| (resourceId.equals(""))) {
			return null;
		}
		Resource resource = (Resource) Entity.getInfo(UserModel.getResourceInfoModel(resourceName), resourceId);
		if (resource != null) {
			resource.setResourceName(resourceName);
		}
		return resource;
	}	

	/**
	 * Checks the user's permission for the action before fetching anything; a denied request
	 * returns null, the same as a missing resource.
	 */
	public static Resource getResource(User user, String resourceName, Object resourceId, String action){
		if (user.isPermitted(resourceName, resourceId, action)) {
			return getResource(resourceName, resourceId);
		} else {
			return null;
		}
	}
	
	/**
	 * Collects all ancestors by recursion, merging each parent's ancestors first and the direct
	 * parents after them. ListUtils.sum returns the union minus the intersection, so an id found
	 * in both lists appears once. Example: C has parent B and B has parent A. A gives [], B gives
	 * sum([], [A]) = [A], and C gives sum([A], [B]) = [A, B].
	 */
	public static List getRelativeParentIdList(String resourceName, Object resourceId) {
		List resultList = new ArrayList();
		List parentIdList = getParentIdList(resourceName, resourceId);
		for (int i = 0; i < parentIdList.size(); i++) {
			resultList = ListUtils.sum(resultList, getRelativeParentIdList(resourceName, parentIdList.get(i)));
		}
		resultList = ListUtils.sum(resultList, parentIdList);
		return resultList;
	}
	/**
	 * Returns the ids the user may act on for the action, plus every ancestor of each one that
	 * still resolves through getResource.
	 */
	public static List getRelativeIdList(User user, String resourceName, String action) {
		List resultList = new ArrayList();
		List aclIdList = getIdList(user, resourceName, action);
		for (int i = 0; i < aclIdList.size(); i++) {
			Resource res = getResource(resourceName, aclIdList.get(i));
			if (res != null) {
				List relativeParentIdList = getRelativeParentIdList(resourceName, aclIdList.get(i));
				resultList = ListUtils.sum(resultList, relativeParentIdList);
			}
		}
		// The permitted ids themselves are merged last, after all the ancestors.
		return ListUtils.sum(resultList, aclIdList);
	}
	
	/**
	 * A superuser gets every id of the type. For other users the result merges, through
	 * ListUtils.sum, the ids granted to the user directly, to each role, to each group and to each
	 * group-role pair, in that order. Example: 2 groups and 3 roles give 3 role lookups, 2 group
	 * lookups and 6 group-role lookups.
	 */
	public static List getIdList(User user, String resourceName, String action) {
		if (user.isSuperuser() == true) {
			return getIdList(resourceName);
		}
		List resultList = new ArrayList();
		List roleIdList = user.getPermissionRoleIdList();
		List groupIdList = user.getPermissionGroupIdList();
		List userAclList = null;
		
		Ehcache cacheUserAclResourceIdList = CM.getUserAclResourceIdListCache(resourceName);
		if (cacheUserAclResourceIdList != null) {
			// Each cached value is a map from action to id list. An action not yet in the map is
			// loaded through Entity and put into that same map, so later calls for the action
			// reuse it until notifyChangeUserAcl drops the entry.
			Map aclListMap = (Map) cacheUserAclResourceIdList.get(user.getId()).getObjectValue();
			userAclList = (List) aclListMap.get(action);
			if (userAclList == null) {
				userAclList = Entity.getUserAclList(user.getId(), resourceName, action);
				aclListMap.put(action, userAclList);
			}
		} else {
			userAclList = Entity.getUserAclList(user.getId(), resourceName, action);
		}
		List roleAclList = new ArrayList();
		Ehcache cacheRoleAclResourceIdList = CM.getRoleAclResourceIdListCache(resourceName);
		for (int i = 0; i < roleIdList.size(); i++) {
			List list = null;
			if (cacheRoleAclResourceIdList != null) {
				Map aclListMap = (Map) cacheRoleAclResourceIdList.get(roleIdList.get(i)).getObjectValue();
				list = (List) aclListMap.get(action);
				if (list == null) {
					list = Entity.getRoleAclList(roleIdList.get(i), resourceName, action);
					aclListMap.put(action, list);
				}
			} else {
				list = Entity.getRoleAclList(roleIdList.get(i), resourceName, action);
			}
			// Merging with sum keeps one copy of an id granted by two roles; for example, [1, 2]
			// and [2, 3] give [1, 2, 3].
			roleAclList = ListUtils.sum(roleAclList, list);
		}
		List groupAclList = new ArrayList();
		Ehcache cacheGroupAclResourceIdList = CM.getGroupAclResourceIdListCache(resourceName);
		for (int i = 0; i < groupIdList.size(); i++) {
			List list = null;
			if (cacheGroupAclResourceIdList != null) {
				Map aclListMap = (Map) cacheGroupAclResourceIdList.get(groupIdList.get(i)).getObjectValue();
				list = (List) aclListMap.get(action);
				if (list == null) {
					list = Entity.getGroupAclList(groupIdList.get(i), resourceName, action);
					aclListMap.put(action, list);
				}
			} else {
				list = Entity.getGroupAclList(groupIdList.get(i), resourceName, action);
			}
			groupAclList = ListUtils.sum(groupAclList, list);
		}
		// Group-role grants are looked up for every combination of the user's groups and roles,
		// each keyed by GroupRoleAclListKey.
		List groupRoleAclList = new ArrayList();
		Ehcache cacheGroupRoleAclResourceIdList = CM.getGroupRoleAclResourceIdListCache(resourceName);
		for (int i = 0; i < groupIdList.size(); i++) {
			Object objGroupId = groupIdList.get(i);
			for (int j = 0; j < roleIdList.size(); j++) {
				Object objRoleId = roleIdList.get(j);
				List list = null;
				if (cacheGroupRoleAclResourceIdList != null) {
					GroupRoleAclListKey key = new GroupRoleAclListKey(objGroupId, objRoleId);
					Map aclListMap = (Map) cacheGroupRoleAclResourceIdList.get(key).getObjectValue();
					list = (List) aclListMap.get(action);
					if (list == null) {
						list = Entity.getGroupRoleAclList(objGroupId, objRoleId, resourceName, action);
						aclListMap.put(action, list);
					}
				} else {
					list = Entity.getGroupRoleAclList(objGroupId, objRoleId, resourceName, action);
				}
				groupRoleAclList = ListUtils.sum(groupRoleAclList, list);
			}
		}
		resultList = ListUtils.sum(userAclList, roleAclList);
		resultList = ListUtils.sum(resultList, groupAclList);
		resultList = ListUtils.sum(resultList, groupRoleAclList);
		return resultList;
	}
	
	/**
	 * Always reads through the id-list cache keyed by resource name, the key that notifyAdd and
	 * notifyDelete drop.
	 */
	public static List getIdList(String resourceName) {	
		Ehcache cacheResourceIdList = CM.getResourceIdListCache();
		return (List) cacheResourceIdList.get(resourceName).getObjectValue();
	}
	
	/**
	 * A type without a relation model has no parents and gets an empty list. Otherwise the cache
	 * is used when present, and getParentIdListFromDB when it is not.
	 */
	public static List getParentIdList(String resourceName, Object resourceId) {
		if (UserModel.getResourceRelationModel(resourceName) == null) {
			return new ArrayList();
		} 
		Ehcache cacheParentIdList = CM.getResourceParentIdListCache(resourceName);
		if (cacheParentIdList != null) {
			return (List) cacheParentIdList.get(resourceId).getObjectValue();
		} else {
			return getParentIdListFromDB(resourceName, resourceId);
		}
	}
	
	/**
	 * Returns an empty list when UserModel has no reference model for this pair of types.
	 */
	public static List getReferenceParentIdList(String parentResourceName, String childResourceName, Object resourceId) {
		if (UserModel.getResourceReferenceModel(parentResourceName, childResourceName) == null) {
			return new ArrayList();
		} 
		Ehcache cacheReferenceParentIdList = CM.getReferenceParentIdListCache(parentResourceName, childResourceName);
		if (cacheReferenceParentIdList != null) {
			return (List) cacheReferenceParentIdList.get(resourceId).getObjectValue();
		} else {
			return getReferenceParentIdListFromDB(parentResourceName, childResourceName, resourceId);
		}
	}
	
	/**
	 * Reads parent ids from the type's relation model; getChildIdListFromDB queries the same model
	 * for children.
	 */
	public static List getParentIdListFromDB(String resourceName, Object resourceId) {
		return Entity.getParentIdList(UserModel.getResourceRelationModel(resourceName), resourceId);
	}
	
	public static List getReferenceParentIdListFromDB(String parentResourceName, String childResourceName, Object resourceId) {
		return Entity.getParentIdList(UserModel.getResourceReferenceModel(parentResourceName, childResourceName), resourceId);
	}
	
	/**
	 * Uses this instance's name and id, so the name must already be set, as getResourceFromDB
	 * does.
	 */
	public List getParentIdList() {
		return getParentIdList(getResourceName(), getId());
	}
	
	public List getReferenceParentIdList(String parentResourceName) {
		return getReferenceParentIdList(parentResourceName, getResourceName(), getId());
	}
	
	/**
	 * Keeps only the parents the user may act on, with permission checked against the same
	 * resourceName as the child.
	 */
	public static List getParentIdList(User user, String resourceName, Object resourceId, String action) {
		List parentIdList = getParentIdList(resourceName, resourceId);
		List resultList = new ArrayList();
		for (int i = 0; i < parentIdList.size(); i++) {
			Object objResourceId = parentIdList.get(i);
			if (user.isPermitted(resourceName, objResourceId, action) == true) {
				resultList.add(objResourceId);
			}
		}
		return resultList;
	}
	
	/**
	 * The parents here belong to the parent type, so permission is checked against
	 * parentResourceName.
	 */
	public static List getReferenceParentIdList(User user, String parentResourceName, String childResourceName, Object resourceId, String action) {
		List parentIdList = getReferenceParentIdList(parentResourceName, childResourceName, resourceId);
		List resultList = new ArrayList();
		for (int i = 0; i < parentIdList.size(); i++) {
			Object objResourceId = parentIdList.get(i);
			if (user.isPermitted(parentResourceName, objResourceId, action) == true) {
				resultList.add(objResourceId);
			}
		}
		return resultList;
	}
	
	public List getParentIdList(User user, String action) {
		return getParentIdList(user, getResourceName(), getId(), action);
	}
	
	public List getReferenceParentIdList(User user, String parentResourceName, String action) {
		return getReferenceParentIdList(user, parentResourceName, getResourceName(), getId(), action);
	}
	
	/**
	 * A null id asks for the top-level children. Only the cached path swaps it for CM.NULLKEY;
	 * getChildIdListFromDB receives null as it is.
	 */
	public static List getChildIdList(String resourceName, Object resourceId) {
		if (UserModel.getResourceRelationModel(resourceName) == null) {
			return new ArrayList();
		} 
		Ehcache cacheChildIdList = CM.getResourceChildIdListCache(resourceName);
		if (cacheChildIdList != null) {
			// top-level children are cached under a placeholder key
			if (resourceId == null) {
				resourceId = CM.NULLKEY;
			}
			return (List) cacheChildIdList.get(resourceId).getObjectValue();
		} else {
			return getChildIdListFromDB(resourceName, resourceId);
		}
	}
	
	/**
	 * Works like getChildIdList for a reference pair, except that a null id is not replaced.
	 */
	public static List getReferenceChildIdList(String parentResourceName, String childResourceName, Object resourceId) {
		if (UserModel.getResourceReferenceModel(parentResourceName, childResourceName) == null) {
			return new ArrayList();
		} 
		Ehcache cacheReferenceChildIdList = CM.getReferenceChildIdListCache(parentResourceName, childResourceName);
		if (cacheReferenceChildIdList != null) {
			return (List) cacheReferenceChildIdList.get(resourceId).getObjectValue();
		} else {
			return getReferenceChildIdListFromDB(parentResourceName, childResourceName, resourceId);
		}
	}
	
	public static List getChildIdListFromDB(String resourceName, Object resourceId) {
		return Entity.getChildIdList(UserModel.getResourceRelationModel(resourceName), resourceId);
	}
	
	public static List getReferenceChildIdListFromDB(String parentResourceName, String childResourceName, Object resourceId) {
		return Entity.getChildIdList(UserModel.getResourceReferenceModel(parentResourceName, childResourceName), resourceId);
	}
	
	public List getChildIdList() {
		return getChildIdList(getResourceName(), getId());
	}
	
	public List getReferenceChildIdList(String childResourceName) {
		return getReferenceChildIdList(getResourceName(), childResourceName, getId());
	}
	
	public static List getChildIdList(User user, String resourceName, Object resourceId, String action) {
		List childIdList = getChildIdList(resourceName, resourceId);
		List resultList = new ArrayList();
		for (int i = 0; i < childIdList.size(); i++) {
			Object objResourceId = childIdList.get(i);
			if (user.isPermitted(resourceName, objResourceId, action) == true) {
				resultList.add(objResourceId);
			}
		}
		return resultList;
	}
	
	/**
	 * The children here belong to the child type, so permission is checked against
	 * childResourceName.
	 */
	public static List getReferenceChildIdList(User user, String parentResourceName, String childResourceName, Object resourceId, String action) {
		List childIdList = getReferenceChildIdList(parentResourceName, childResourceName, resourceId);
		List resultList = new ArrayList();
		for (int i = 0; i < childIdList.size(); i++) {
			Object objResourceId = childIdList.get(i);
			if (user.isPermitted(childResourceName, objResourceId, action) == true) {
				resultList.add(objResourceId);
			}
		}
		return resultList;
	}
	
	public List getChildIdList(User user, String action) {
		return getChildIdList(user, getResourceName(), getId(), action);
	}
	
	public List getReferenceChildIdList(User user, String childResourceName, String action) {
		return getReferenceChildIdList(user, getResourceName(), childResourceName, getId(), action);
	}
	
	/**
	 * Builds a new ResourceTree rooted at this resource on each call.
	 */
	public ResourceTree getTree() {
		return new ResourceTree(getResourceName(), getId());
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * Private, so inside this class only notifyDelete sets the flag.
	 */
	private void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
}
