/*
 * Represents an application user and answers which groups and roles it belongs to and whether it
 * may perform an action on a resource. Lookups of user info, group ids and role ids read from the
 * Ehcache instances returned by CM when those are non-null, and otherwise fall back to Entity
 * queries against UserModel. The static notify methods must be called after the matching data
 * change, so that the affected cache entries are evicted or refreshed. isPermitted combines user,
 * group, role and group-role ACLs in a fixed order. Per-instance temporary group and role lists
 * override the looked-up ones.
 */
package orbit.base.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Ehcache;

import orbit.base.user.key.AclKey;
import orbit.base.user.key.GroupRoleAclKey;
import orbit.base.user.key.UserRoleKey;

import org.apache.commons.collections.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the display name and the four flags that decide superuser status and which
 * inherited permission sources isPermitted consults.
 */
public abstract class User {

  private static final Logger logger = LoggerFactory.getLogger(User.class);

  private Object id = null;
  /**
   * When non-null, getRoleIdList returns this list as is and skips the cache and database lookup;
   * the setters always store it as an unmodifiable list.
   */
  private List<Object> tempRoleIdList = null;
  private List<Object> tempGroupIdList = null;
  /**
   * Once true, isPermitted returns false before any other check, superuser included.
   */
  private boolean deleted = false;

  /**
   * Empty-string ids are treated like null. With both ids set, only that exact key is evicted.
   * With one id set, every cached key for which key.match returns true is evicted. With neither
   * set, the whole role-list cache is cleared. Does nothing when the cache is null.
   */
  public static void removeRoleIdListCache(Object userId, Object groupId) {

    Ehcache cache = CM.getUserRoleIdListCache();
    if (cache != null) {

      if ("".equals(userId)) {
        userId = null;
      }
      if ("".equals(groupId)) {
        groupId = null;
      }

      UserRoleKey key = new UserRoleKey(userId, groupId);

      if ((groupId != null) && (userId != null)) {
        cache.remove(key);
      } else if ((groupId != null) || (userId != null)) {

        for (Iterator i = cache.getKeys().iterator(); i.hasNext();) {
          UserRoleKey tempKey = (UserRoleKey) i.next();
          if (key.match(tempKey)) {
            cache.remove(tempKey);
          }
        }
      } else {
        cache.removeAll();
      }
    }
  }

  /**
   * 
   * @param userId
   * @see Group#removeUserIdListCache(Object)
   */
  public static void notifyAdd(Object userId) {

    // Evicts the cached member list of each group the user belongs to, then the user's info entry,
    // so the next getUser reloads it.
    List groupIdList = User.getGroupIdList(userId);
    for (int i = 0; i < groupIdList.size(); i++) {
      Group.removeUserIdListCache(groupIdList.get(i));
    }

    Ehcache cache = CM.getUserInfoCache();
    if (cache != null) {
      cache.remove(userId);
    }
  }

  /**
   * 
   * @param userId
   * @see Group#removeUserIdListCache(Object)
   */
  public static void notifyDelete(Object userId) {

    // 标记删除
    Ehcache cache = CM.getUserInfoCache();

    // The cached instance is flagged deleted before eviction, so code still holding that same
    // object gets false from isPermitted.
    if ((cache != null) && (cache.isKeyInCache(userId))) {
      User user = User.getUser(userId);
      if (user != null) {
        user.setDeleted(true);
      }
    }

    // Group ids are read before the user's group-id entry is removed below, so the user's
    // memberships are still found and those groups' member lists get evicted.
    List groupIdList = User.getGroupIdList(userId);
    for (int i = 0; i < groupIdList.size(); i++) {
      Group.removeUserIdListCache(groupIdList.get(i));
    }

    Ehcache groupIdListCache = CM.getUserGroupIdListCache();
    if (groupIdListCache != null) {
      groupIdListCache.remove(userId);
    }

    User.removeRoleIdListCache(userId, null);

    // The info entry is removed only after getUser above has read and flagged it.
    if (cache != null) {
      CM.getUserInfoCache().remove(userId);
    }

    // Null resource name and id are passed to Resource.notifyChangeUserAcl.
    notifyChangeAcl(userId, null, null);

  }

  /**
   * 
   * @param userId
   */
  public static void notifyUpdate(Object userId) {

    // Only a user already in the cache is refreshed in place; an uncached user is not loaded.
    Ehcache cache = CM.getUserInfoCache();
    if ((cache != null) && (cache.isKeyInCache(userId))) {
      Entity.refreshInfo(cache.get(userId).getObjectValue(), UserModel.userInfoModel,
                         userId);
      // 用户的名称变更不会影响到组织的缓存

    }
  }

  /**
   * 
   * @param userId
   * @see Group#removeUserIdListCache(Object)
   * @see orbit.base.user.User#getGroupIdList(Object)
   */
  public static void notifyChangeGroup(Object userId) {

    // 原组织刷新
    List groupIdList = User.getGroupIdList(userId);
    for (int i = 0; i < groupIdList.size(); i++) {
      Group.removeUserIdListCache(groupIdList.get(i));
    }

    // The first loop above read the old memberships. Removing this entry makes the next
    // getGroupIdList reload the new ones, so both old and new groups are evicted. Without a cache,
    // both lookups query the database and see the same list.
    Ehcache cache = CM.getUserGroupIdListCache();
    if (cache != null) {
      cache.remove(userId);
    }

    // 目标组织刷新
    groupIdList = User.getGroupIdList(userId);
    for (int i = 0; i < groupIdList.size(); i++) {
      Group.removeUserIdListCache(groupIdList.get(i));
    }

  }

  /**
   * 
   * @param userId
   */
  public static void notifyChangeRole(Object userId) {
    notifyChangeRole(userId, null);
  }

  /**
   * 
   * @param userId
   * @param groupId
   */
  public static void notifyChangeRole(Object userId, Object groupId) {

    User.removeRoleIdListCache(userId, groupId);

  }

  /**
   * 
   * @param userId
   * @param resourceName
   * @param resourceId
   * @see Resource#notifyChangeUserAcl(Object, String, Object)
   */
  public static void notifyChangeAcl(Object userId, String resourceName, Object resourceId) {

    Resource.notifyChangeUserAcl(userId, resourceName, resourceId);

  }

  /**
   * The element from cache.get is dereferenced without a null check, so the cache must yield an
   * element for every requested id. The database path returns null for a null id.
   */
  public static User getUser(Object userId) {
    Ehcache cache = CM.getUserInfoCache();
    if (cache != null) {
      return (User) cache.get(userId).getObjectValue();
    } else {
      return getUserFromDB( userId);
    }
  }

  public static User getUserFromDB(Object userId) {

    if (userId == null) {
      return null;
    }

    return (User) Entity.getInfo(UserModel.userInfoModel, userId);
  }

  /**
   * Same precondition as getUser: the cache must return an element for each user id.
   */
  public static List getGroupIdList(Object userId) {

    Ehcache cache = CM.getUserGroupIdListCache();
    if (cache != null) {
      return (List) cache.get(userId).getObjectValue();
    } else {
      return getGroupIdListFromDB( userId);
    }
  }

  public static List getGroupIdListFromDB(Object userId) {

    return Entity.getParentIdList(UserModel.userGroupModel, userId);
  }

  /**
   * A temporary group list set on this instance takes precedence over the cache or database.
   */
  public List getGroupIdList() {
    if (tempGroupIdList == null) {
      return User.getGroupIdList(getId());
    }
    return tempGroupIdList;
  }

  /**
   * Returns an empty list when the user is not found or does not extend group permissions.
   * Otherwise it merges the direct groups with each group's permission parent ids using
   * ListUtils.sum, which keeps one copy of an element present in both lists: sum([a,b],[b,c])
   * gives [a,b,c].
   */
  public static List getPermissionGroupIdList(Object userId) {

    List permissionGroupIdList = new ArrayList();

    User user = User.getUser(userId);
    if (user == null) {
      return permissionGroupIdList;
    }

    if (user.isExtendGroupPermission()) {

      List groupIdList = user.getGroupIdList();
      permissionGroupIdList = ListUtils.sum(permissionGroupIdList, groupIdList);
      for (int i = 0; i < groupIdList.size(); i++) {
        permissionGroupIdList = ListUtils.sum(permissionGroupIdList,
                                              Group.getPermissionParentIdList(groupIdList.get(i)));
      }
    }

    return permissionGroupIdList;
  }

  public List getPermissionGroupIdList() {

    return User.getPermissionGroupIdList(getId());
  }

  /**
   * Role lists are cached per (user, group) pair under a UserRoleKey; the cache must return an
   * element for every key.
   */
  public static List getRoleIdList(Object userId, Object groupId) {

    Ehcache cache = CM.getUserRoleIdListCache();
    if (cache != null) {
      UserRoleKey key = new UserRoleKey(userId, groupId);
      return (List) cache.get(key).getObjectValue();
    } else {
      return getRoleIdListFromDB( userId, groupId);
    }

  }

  public static List getRoleIdListFromDB(Object userId, Object groupId) {

    return Entity.getParentIdList(UserModel.userRoleModel, userId, groupId);

  }

  /**
   * Without a group column in the role model, a single lookup with a null group is made. Otherwise
   * roles are fetched per group and merged; a user with no groups gets an empty list.
   */
  public List getRoleIdList() {

    if (this.tempRoleIdList == null) {

      if (UserModel.userRoleModel.groupIdColumn == null) {
        return User.getRoleIdList(getId(), null);
      } else {
        List groupIdList = getGroupIdList();

        if ((groupIdList == null) || (groupIdList.size() <= 0)) {
          return new ArrayList();
        }

        List result = new ArrayList();
        for (int i = 0; i < groupIdList.size(); i++) {
          List l = User.getRoleIdList(getId(), groupIdList.get(i));
          // Example: groups g1 with roles [r1,r2] and g2 with [r2,r3] give [r1,r2,r3].
          result = ListUtils.sum(result, l);
        }

        return result;
      }

    } else {
      return this.tempRoleIdList;
    }
  }

  /**
   * Empty unless the user exists and extends role permissions; the role list is then returned
   * merged into a new list.
   */
  public static List getPermissionRoleIdList(Object userId) {

    List permissionRoleIdList = new ArrayList();

    User user = User.getUser(userId);
    if (user == null) {
      return permissionRoleIdList;
    }

    if (user.isExtendRolePermission()) {

      List roleIdList = user.getRoleIdList();

      permissionRoleIdList = ListUtils.sum(permissionRoleIdList, roleIdList);
    }

    return permissionRoleIdList;
  }

  public List getPermissionRoleIdList() {

    return User.getPermissionRoleIdList(getId());
  }

  /**
   * Only the first group id of the list is used; returns null when the user has no groups.
   */
  public Group getGroup() {

    List groupIdList = getGroupIdList();
    if ((groupIdList != null) && (groupIdList.size() > 0)) {
      return Group.getGroup(groupIdList.get(0));
    }

    return null;
  }

  public void setTempGroupIdList(List list) {

    // ListUtils.unmodifiableList wraps rather than copies, so later changes to the caller's list
    // still show through.
    this.tempGroupIdList = ListUtils.unmodifiableList(list);
  }

  public void setTempGroupId(Object groupId) {

    // A null id is ignored and leaves any previous temporary list in place.
    if (groupId == null) {
      return;
    }
    this.tempGroupIdList = new ArrayList();
    this.tempGroupIdList.add(groupId);
    this.tempGroupIdList = ListUtils.unmodifiableList(this.tempGroupIdList);
  }

  public void setTempRoleIdList(List list) {

    this.tempRoleIdList = ListUtils.unmodifiableList(list);
  }

  public void setTempRoleId(Object roleId) {

    if (roleId == null) {
      return;
    }
    this.tempRoleIdList = new ArrayList();
    this.tempRoleIdList.add(roleId);
    this.tempRoleIdList = ListUtils.unmodifiableList(this.tempRoleIdList);
  }

  /**
   * Returns true only if the action appears in the user action list configured for the resource. A
   * missing list or action logs a warning and yields false.
   */
  public static boolean checkAction(String resourceName, String action) {

    List actionList = UserModel.getUserActionList(resourceName);

    boolean bResult =false;
    if (actionList==null) {
      bResult = false;
    }else{
      bResult = actionList.contains(action);
    }

    if (!bResult) {
      logger.warn("[UMOD]用户不具备资源[{}]的操作权限[{}]，未配置资源或操作权限，请检查用户模型配置", resourceName, action);
    }

    return bResult;
  }

  public static boolean checkGroupRoleAction(String resourceName, String action) {

    List actionList = UserModel.getGroupRoleActionList(resourceName);

    boolean bResult =false;
    if (actionList==null) {
      bResult = false;
    }else{
      bResult = actionList.contains(action);
    }

    if (!bResult) {
      logger.warn("[UMOD]用户不具备资源[{}]的操作权限[{}]，未配置资源或操作权限，请检查用户模型配置", resourceName, action);
    }

    return bResult;
  }

  /**
   * 
   * @param resourceName
   * @param resourceId
   * @param action
   * @return
   * @see orbit.base.user.User#checkAction(String, String)
   * @see Group#getGroup(Object)
   */
  public boolean isPermitted(String resourceName,
                             Object resourceId,
                             String action) {

    // The checks run in order: deleted, superuser, user ACL, group ACL, role ACL, group-role ACL.
    // In every enabled stage, an action not configured for that stage returns false at once, even
    // if a later stage would allow it.
    if (isDeleted()) {
      return false;
    }
    // superuser
    if (isSuperuser()) {
      return true;
    }

    Permission p = null;

    // user acl
    if (UserModel.getResourceModel(resourceName).userAclModel != null) {

      if (!User.checkAction(resourceName, action)) {
        return false;
      }

      // Each cache entry maps action to Permission for one (user, resource) pair. A miss for the
      // action is fetched from Entity and put into that same map, which mutates the cached map in
      // place.
      Ehcache userAclCache = CM.getUserAclCache(resourceName);
      if (userAclCache != null) {
        AclKey key = new AclKey(getId(), resourceId);
        Map aclMap = (Map) userAclCache.get(key).getObjectValue();
        p = (Permission) aclMap.get(action);
        if (p == null) {
          p = Entity.getUserPermission(getId(), resourceName, resourceId, action);
          aclMap.put(action, p);
        }

      } else {
        p = Entity.getUserPermission(getId(), resourceName, resourceId, action);
      }

      // Only BLACK or WHITE decides here; any other value falls through to the group, role and
      // group-role checks.
      if (p.getPermission() == Permission.BLACK) { // 显示拒绝权限
        return false;
      }

      if (p.getPermission() == Permission.WHITE) { // 显示授权权限
        return true;
      }
    }

    // group acl
    if ((UserModel.getResourceModel(resourceName).groupAclModel != null) &&
        isExtendGroupPermission()) {

      if (!Group.checkAction(resourceName, action)) {
        return false;
      }

      List groupIdList = getGroupIdList();

      if (groupIdList != null) {
        for (int i = 0; i < groupIdList.size(); i++) {
          Group group = Group.getGroup(groupIdList.get(i));

          // Any one group that permits is enough; groups cannot deny here.
          if ( (group != null) && group.isPermitted(resourceName, resourceId, action)) {
            return true;
          }
        }
      }
    }

    // role acl
    if ((UserModel.getResourceModel(resourceName).roleAclModel != null) &&
        isExtendRolePermission()) {

      if (!Role.checkAction(resourceName, action)) {
        return false;
      }

      List roleIdList = getRoleIdList();

      if (roleIdList != null) {

        for (int i = 0; i < roleIdList.size(); i++) {
          Role role = Role.getRole(roleIdList.get(i));

          // Any one role that permits is enough; a role's refusal only lets the loop continue.
          if ( (role != null) && role.isPermitted(resourceName, resourceId, action)) {
            return true;
          }
        }
      }
    }

    // group role acl
    if ((UserModel.getResourceModel(resourceName).groupRoleAclModel != null) &&
        this.isExtendGroupRolePermission()) {

      if (!User.checkGroupRoleAction(resourceName, action)) {
        return false;
      }

      List roleIdList = getRoleIdList();
      List groupIdList = getGroupIdList();

      Ehcache groupRoleAclCache = CM.getGroupRoleAclCache(resourceName);

      if (roleIdList != null) {
        if (groupIdList != null) {
          // Every group-role pair is checked; 2 groups and 3 roles mean up to 6 lookups. Only
          // WHITE grants, and a pair without WHITE just moves on to the next pair.
          for (int i = 0; i < groupIdList.size(); i++) {
            for (int j = 0; j < roleIdList.size(); j++) {
              p = null;
              Object groupId = groupIdList.get(i);
              Object roleId = roleIdList.get(j);

              // Same lazily filled action map as the user ACL cache, keyed by group, role and
              // resource.
              if (groupRoleAclCache != null) {
                GroupRoleAclKey key = new GroupRoleAclKey(groupId, roleId, resourceId);
                Map aclMap = (Map) groupRoleAclCache.get(key).getObjectValue();
                p = (Permission) aclMap.get(action);
                if (p == null) {
                  p = Entity.getGroupRolePermission(groupId, roleId,
                      resourceName, resourceId, action);
                  aclMap.put(action, p);
                }

              } else {
                p = Entity.getGroupRolePermission(groupId, roleId, resourceName,
                                                  resourceId, action);
              }

              if (p.getPermission() == Permission.WHITE) { // 允许权限
                return true;
              }

            }
          }
          
        }
      }

    }

    // Reached when no enabled stage granted access.
    return false;
  }

  /**
   * Returns a new AnonymousUser on each call.
   */
  public static User getAnonymousUser() {
    return new AnonymousUser();
  }

  public abstract String getName();

  public Object getId() {
    return id;
  }

  public void setId(Object id) {
    this.id = id;
  }

  /**
   * Always false in this base class.
   */
  public boolean isAnonymous() {
    return false;
  }

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  // 声明属性方法
  public abstract boolean isExtendGroupPermission();

  public abstract boolean isExtendRolePermission();

  public abstract boolean isExtendGroupRolePermission();

  public abstract boolean isSuperuser();

}
