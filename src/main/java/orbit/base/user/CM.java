/*
 * Builds and hands out the in-memory Ehcache caches behind the user, group, role, resource and ACL
 * lookups, all registered in one static CacheManager. init() reads the cache settings of the
 * UserModel meta-models. For each model that asks for caching, it adds a SelfPopulatingCache whose
 * factory fills a missing key on first get, either through a loader method or, for ACL caches,
 * with an empty map. The plain getters look caches up by name, so they return null for any cache
 * init() skipped, while the two reference-list caches are created lazily on first request, one per
 * parent/child resource pair. init(), clearAll() and the two lazy getters are static synchronized,
 * so they share the class lock and never interleave.
 */
package orbit.base.user;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import orbit.base.user.key.UserRoleKey;

import org.apache.commons.collections.ListUtils;

/**
 * 封装了EHCache的管理（增删改查），方便UserModel中更方便的调用，而不直接调用EHCache的方法。
 */
public class CM {
    /**
     * Key used in place of a null parent id: the group and resource child-id-list factories turn
     * this key back into null before the query, so the top-level child list is cached under a real
     * key.
     */
    public static final String NULLKEY = "_NULL_KEY_";

    /**
     * Joins parent and child resource names in the lazily created reference cache names, e.g.
     * parent dept and child doc give the child-list cache name
     * userModelCache_ResourceReferenceChildIdList_dept^doc.
     */
    public static final String CONJ = "^";

    /**
     * Names of the caches that do not depend on a resource; each must be unique within cm because
     * caches are registered and looked up by name alone.
     */
    private static String groupInfoCacheName = "userModelCache_GroupInfo";

    private static String groupParentIdListCacheName = "userModelCache_GroupParentIdList";

    private static String groupChildIdListCacheName = "userModelCache_GroupChildIdList";

    private static String groupUserIdListCacheName = "userModelCache_GroupUserIdList";

    private static String userInfoCacheName = "userModelCache_UserInfo";

    private static String userGroupIdListCacheName = "userModelCache_GroupIdList";

    private static String userRoleIdListCacheName = "userModelCache_RoleIdList";

    private static String roleInfoCacheName = "userModelCache_RoleInfo";

    private static String resourceIdListCacheName = "userModelCache_ResourceIdList";

    /**
     * Per-resource prefixes: init() appends each resource name, so resource doc gets
     * userModelCache_ResourceInfo_doc, and the matching getter rebuilds the same string from its
     * argument.
     */
    private static String resourceInfoCacheNamePrefix = "userModelCache_ResourceInfo_";

    private static String resourceParentIdListCacheNamePrefix = "userModelCache_ResourceParentIdList_";

    private static String resourceChildIdListCacheNamePrefix = "userModelCache_ResourceChildIdList_";

    private static String resourceReferenceParentIdListCacheNamePrefix = "userModelCache_ResourceReferenceParentIdList_";

    private static String resourceReferenceChildIdListCacheNamePrefix = "userModelCache_ResourceReferenceChildIdList_";

    /**
     * ACL cache prefixes, one family each for group, role, user and group-role grants, each
     * suffixed by the resource name in the same way.
     */
    private static String groupAclCacheNamePrefix = "userModelCache_GroupAcl_";

    private static String roleAclCacheNamePrefix = "userModelCache_RoleAcl_";

    private static String userAclCacheNamePrefix = "userModelCache_UserAcl_";

    private static String groupRoleAclCacheNamePrefix = "userModelCache_GroupRoleAcl_";

    private static String groupAclResourceIdListCacheNamePrefix = "userModelCache_GroupAclResourceIdList_";

    private static String roleAclResourceIdListCacheNamePrefix = "userModelCache_RoleAclResourceIdList_";

    private static String userAclResourceIdListCacheNamePrefix = "userModelCache_UserAclResourceIdList_";

    private static String groupRoleAclResourceIdListCacheNamePrefix = "userModelCache_GroupRoleAclResourceIdList_";

    /**
     * 缓存管理器
     */
    private static CacheManager cm = new CacheManager();
    
    static {
        // Static fields initialise in textual order, so the name fields and cm are already set
        // when this block runs; placed above them, init() would find cm still null. Class loading
        // therefore builds every cache from whatever UserModel holds at that moment.
        init();
    }

    /**
     * 返回缓存管理器。
     * @return 返回缓存管理器。
     */
    public static CacheManager getCacheManager() {
        // Exposes the same manager that every getter here reads, so caches added or removed
        // through it are visible to those getters.
        return cm;
    }
 
    /**
	 * 清空所有的EHCache数据
	 */
	public static synchronized void clearAll() {
		// Empties the entries of every registered cache but keeps the caches themselves, so
		// self-populating caches reload on the next get; unlike init(), it does not pick up
		// changed model settings.
		cm.clearAll();
	}

	/**
	 * 根据权限控制元模型中的缓存信息，初始化所有的缓存。
	 */
	public static synchronized  void init() {
        // Wipes entries and then unregisters every cache, including lazily made reference caches,
        // so a repeated call rebuilds from the current model settings without a name clash on
        // addCache.
        cm.clearAll();
        cm.removalAll();
        // Group caches exist only when the group info model exists and asks for caching; the
        // parent, child and member list caches below borrow its size and expiry settings.
        if (UserModel.groupInfoModel != null && UserModel.groupInfoModel.isUseCache()) {
            // Memory-only LRU cache holding at most cacheCount entries and expiring by the model's
            // time-to-live and time-to-idle seconds; the other model-driven caches here use the
            // same argument layout.
            Cache groupInfoCache = new Cache(groupInfoCacheName, UserModel.groupInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.groupInfoModel.timeToLiveSeconds, UserModel.groupInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
            cm.addCache(new SelfPopulatingCache(groupInfoCache, new CacheEntryFactory() {
                public Object createEntry(Object key) throws Exception {
                    // Called by SelfPopulatingCache on a get for a key it does not hold; the
                    // returned object is stored under that key until evicted or expired.
                    return Group.getGroupFromDB(key);
                }
            }));
            // Parent and child group lists are added only when the group-to-group relation model
            // is configured.
            if (UserModel.groupGroupModel != null) {
                Cache groupParentIdList = new Cache(groupParentIdListCacheName, UserModel.groupInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.groupInfoModel.timeToLiveSeconds, UserModel.groupInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(groupParentIdList, new CacheEntryFactory() {
                    public Object createEntry(Object key) throws Exception {
                        // The loaded list is wrapped read-only because one cached instance is
                        // returned to every caller of that key.
                        return ListUtils.unmodifiableList(Group.getParentIdListFromDB(key));
                    }
                }));
                Cache groupChildIdList = new Cache(groupChildIdListCacheName, UserModel.groupInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.groupInfoModel.timeToLiveSeconds, UserModel.groupInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(groupChildIdList, new CacheEntryFactory() {
                    public Object createEntry(Object key) throws Exception {
                        // A NULLKEY lookup asks for the children of no parent, so the query
                        // receives null; every other key is passed through unchanged.
                        if (key.equals(NULLKEY)) {
                            return ListUtils.unmodifiableList(Group.getChildIdListFromDB(null));
                        } else {
                            return ListUtils.unmodifiableList(Group.getChildIdListFromDB(key));
                        }
                    }
                }));
            }
            // Group member lists also need the user-group model; the user side below checks the
            // same model for its group id lists.
            if (UserModel.userGroupModel != null) {
                Cache groupUserIdList = new Cache(groupUserIdListCacheName, UserModel.groupInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.groupInfoModel.timeToLiveSeconds, UserModel.groupInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(groupUserIdList, new CacheEntryFactory() {
                    public Object createEntry(Object key) throws Exception {
                        return ListUtils.unmodifiableList(Group.getUserIdListFromDB(key));
                    }
                }));
            }
        }
        // User caches follow the same pattern with the user info model's size and expiry; the
        // group and role id lists exist only while the user info model caches.
        if (UserModel.userInfoModel != null && UserModel.userInfoModel.isUseCache()) {
            Cache userInfo = new Cache(userInfoCacheName, UserModel.userInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.userInfoModel.timeToLiveSeconds, UserModel.userInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
            cm.addCache(new SelfPopulatingCache(userInfo, new CacheEntryFactory() {
                public Object createEntry(Object key) throws Exception {
                    return User.getUserFromDB(key);
                }
            }));
            if (UserModel.userGroupModel != null) {
                Cache userGroupIdList = new Cache(userGroupIdListCacheName, UserModel.userInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.userInfoModel.timeToLiveSeconds, UserModel.userInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(userGroupIdList, new CacheEntryFactory() {
                    public Object createEntry(Object key) throws Exception {
                        return ListUtils.unmodifiableList(User.getGroupIdListFromDB(key));
                    }
                }));
            }
            if (UserModel.userRoleModel != null) {
                Cache userRoleIdList = new Cache(userRoleIdListCacheName, UserModel.userInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.userInfoModel.timeToLiveSeconds, UserModel.userInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(userRoleIdList, new CacheEntryFactory() {
                    public Object createEntry(Object keyObj) throws Exception {
                        // Keys of this cache must be UserRoleKey objects because roles are loaded
                        // per user and group pair; any other key type fails the cast on load.
                        UserRoleKey key = (UserRoleKey) keyObj;
                        return ListUtils.unmodifiableList(User.getRoleIdListFromDB(key.getUserId(), key.getGroupId()));
                    }
                }));
            }
        }
        // Only the role info cache is created here; roles get no relation caches.
        if (UserModel.roleInfoModel != null && UserModel.roleInfoModel.isUseCache()) {
            Cache roleInfo = new Cache(roleInfoCacheName, UserModel.roleInfoModel.cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.roleInfoModel.timeToLiveSeconds, UserModel.roleInfoModel.timeToIdelSeconds, false, 0, null, null, 0, 0);
            cm.addCache(new SelfPopulatingCache(roleInfo, new CacheEntryFactory() {
                public Object createEntry(Object key) throws Exception {
                    return Role.getRoleFromDB(key);
                }
            }));
        }
        // Created regardless of any useCache flag, with one slot per configured resource name and
        // zero time-to-live and time-to-idle arguments instead of model settings.
        Cache resourceIdList = new Cache(resourceIdListCacheName, UserModel.getResourceNameList().size(), MemoryStoreEvictionPolicy.LRU, false, null, false, 0, 0, false, 0, null, null, 0, 0);
        cm.addCache(new SelfPopulatingCache(resourceIdList, new CacheEntryFactory() {
            public Object createEntry(Object key) throws Exception {
                // Keys are resource names: key.toString() selects that resource's info model,
                // whose ids are then listed.
                return Entity.getIdList(UserModel.getResourceInfoModel(key.toString()));
            }
        }));
        List resourceNameList = UserModel.getResourceNameList();
        for (int i = 0; i < resourceNameList.size(); i++) {
            // final so each anonymous factory below captures its own resource name; every cache
            // made in one pass queries only that resource.
            final String strResourceName = (String) resourceNameList.get(i);
            // Info and relation caches for this resource require its info model to cache; the ACL
            // caches further down are decided separately and can exist without them.
            if (UserModel.getResourceInfoModel(strResourceName) != null && UserModel.getResourceInfoModel(strResourceName).isUseCache()) {
                Cache resourceInfo = new Cache(resourceInfoCacheNamePrefix + strResourceName, UserModel.getResourceInfoModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getResourceInfoModel(strResourceName).timeToLiveSeconds, UserModel.getResourceInfoModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(resourceInfo, new CacheEntryFactory() {
                    public Object createEntry(Object key) throws Exception {
                        return Resource.getResourceFromDB(strResourceName, key);
                    }
                }));
                // Parent and child id lists reuse the resource info model settings and exist only
                // when a relation model is configured for this resource.
                if (UserModel.getResourceRelationModel(strResourceName) != null) {
                    Cache resourceParentIdList = new Cache(resourceParentIdListCacheNamePrefix + strResourceName, UserModel.getResourceInfoModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getResourceInfoModel(strResourceName).timeToLiveSeconds, UserModel.getResourceInfoModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(resourceParentIdList, new CacheEntryFactory() {
                        public Object createEntry(Object key) throws Exception {
                            return ListUtils.unmodifiableList(Resource.getParentIdListFromDB(strResourceName, key));
                        }
                    }));
                    Cache resourceChildIdList = new Cache(resourceChildIdListCacheNamePrefix + strResourceName, UserModel.getResourceInfoModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getResourceInfoModel(strResourceName).timeToLiveSeconds, UserModel.getResourceInfoModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(resourceChildIdList, new CacheEntryFactory() {
                        public Object createEntry(Object key) throws Exception {
                            // Same NULLKEY rule as for groups: the top-level child list of this
                            // resource is cached under NULLKEY and queried with null.
                            if (key.equals(NULLKEY)) {
                                return ListUtils.unmodifiableList(Resource.getChildIdListFromDB(strResourceName, null));
                            } else {
                                return ListUtils.unmodifiableList(Resource.getChildIdListFromDB(strResourceName, key));
                            }
                        }
                    }));
                }
            }
            // Group ACL cache for this resource, with size and expiry taken from the group ACL
            // model.
            if (UserModel.getGroupAclModel(strResourceName) != null && UserModel.getGroupAclModel(strResourceName).isUseCache()) {
                Cache acl = new Cache(groupAclCacheNamePrefix + strResourceName, UserModel.getGroupAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getGroupAclModel(strResourceName).timeToLiveSeconds, UserModel.getGroupAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(acl, new CacheEntryFactory() {
                    public Object createEntry(Object keyObj) throws Exception {
                        // No loader call: a miss stores a fresh empty concurrent map under the
                        // key, and the cache keeps whatever is later put into that returned map
                        // until the entry is evicted or expires, after which an empty map appears
                        // again.
                        return new ConcurrentHashMap();
                    }
                }));
                // The ACL resource-id cache is added only when the ACL model has an aclInfoModel;
                // its entries also start as empty maps.
                if (UserModel.getGroupAclModel(strResourceName).aclInfoModel != null) {
                    Cache aclIdList = new Cache(groupAclResourceIdListCacheNamePrefix + strResourceName, UserModel.getGroupAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getGroupAclModel(strResourceName).timeToLiveSeconds, UserModel.getGroupAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(aclIdList, new CacheEntryFactory() {
                        public Object createEntry(Object key) throws Exception {
                            return new ConcurrentHashMap();
                        }
                    }));
                }
            }
            // Role ACL caches follow the group ACL pattern, using the role ACL model's settings.
            if (UserModel.getRoleAclModel(strResourceName) != null && UserModel.getRoleAclModel(strResourceName).isUseCache()) {
                Cache acl = new Cache(roleAclCacheNamePrefix + strResourceName, UserModel.getRoleAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getRoleAclModel(strResourceName).timeToLiveSeconds, UserModel.getRoleAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(acl, new CacheEntryFactory() {
                    public Object createEntry(Object keyObj) throws Exception {
                        return new ConcurrentHashMap();
                    }
                }));
                if (UserModel.getRoleAclModel(strResourceName).aclInfoModel != null) {
                    Cache aclIdList = new Cache(roleAclResourceIdListCacheNamePrefix + strResourceName, UserModel.getRoleAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getRoleAclModel(strResourceName).timeToLiveSeconds, UserModel.getRoleAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(aclIdList, new CacheEntryFactory() {
                        public Object createEntry(Object key) throws Exception {
                            return new ConcurrentHashMap();
                        }
                    }));
                }
            }
            // User ACL caches, same pattern with the user ACL model's settings.
            if (UserModel.getUserAclModel(strResourceName) != null && UserModel.getUserAclModel(strResourceName).isUseCache()) {
                Cache acl = new Cache(userAclCacheNamePrefix + strResourceName, UserModel.getUserAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getUserAclModel(strResourceName).timeToLiveSeconds, UserModel.getUserAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(acl, new CacheEntryFactory() {
                    public Object createEntry(Object keyObj) throws Exception {
                        return new ConcurrentHashMap();
                    }
                }));
                if (UserModel.getUserAclModel(strResourceName).aclInfoModel != null) {
                    Cache aclIdList = new Cache(userAclResourceIdListCacheNamePrefix + strResourceName, UserModel.getUserAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getUserAclModel(strResourceName).timeToLiveSeconds, UserModel.getUserAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(aclIdList, new CacheEntryFactory() {
                        public Object createEntry(Object key) throws Exception {
                            return new ConcurrentHashMap();
                        }
                    }));
                }
            }
            // Group-role ACL caches, same pattern with the group-role ACL model's settings.
            if (UserModel.getGroupRoleAclModel(strResourceName) != null && UserModel.getGroupRoleAclModel(strResourceName).isUseCache()) {
                Cache acl = new Cache(groupRoleAclCacheNamePrefix + strResourceName, UserModel.getGroupRoleAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getGroupRoleAclModel(strResourceName).timeToLiveSeconds, UserModel.getGroupRoleAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                cm.addCache(new SelfPopulatingCache(acl, new CacheEntryFactory() {
                    public Object createEntry(Object keyObj) throws Exception {
                        return new ConcurrentHashMap();
                    }
                }));
                if (UserModel.getGroupRoleAclModel(strResourceName).aclInfoModel != null) {
                    Cache aclIdList = new Cache(groupRoleAclResourceIdListCacheNamePrefix + strResourceName, UserModel.getGroupRoleAclModel(strResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getGroupRoleAclModel(strResourceName).timeToLiveSeconds, UserModel.getGroupRoleAclModel(strResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
                    cm.addCache(new SelfPopulatingCache(aclIdList, new CacheEntryFactory() {
                        public Object createEntry(Object keyObj) throws Exception {
                            return new ConcurrentHashMap();
                        }
                    }));
                }
            }
        }
    }

    /**
     * 返回缓存的信息。里面是用户组信息的缓存
     * @return 缓存的信息
     */
    public static Ehcache getGroupInfoCache() {
        // getEhcache returns null when no cache of that name is registered, so this and every
        // other plain getter yields null whenever init() skipped the cache because its model was
        // missing or not caching.
        return cm.getEhcache(groupInfoCacheName);
    }

    /**
     * 返回父用户组信息的缓存。里面是父用户组的ID列表。
     * @return 返回父用户组信息的缓存
     */
    public static Ehcache getGroupParentIdListCache() {
        // Present only when the group info model caches and the group-group model is set.
        return cm.getEhcache(groupParentIdListCacheName);
    }

    /**
     * 返回子用户组信息的缓存。里面是子用户组的ID列表。
     * @return 返回子用户组信息的缓存
     */
    public static Ehcache getGroupChildIdListCache() {
        return cm.getEhcache(groupChildIdListCacheName);
    }

    /**
     * 返回用户组的用户信息的缓存。里面是用户组下的用户的ID列表。
     * @return 返回用户组的用户信息的缓存
     */
    public static Ehcache getGroupUserIdListCache() {
        // Also requires the user-group model besides a caching group info model.
        return cm.getEhcache(groupUserIdListCacheName);
    }

    /**
     * 返回用户信息的缓存。里面是用户的信息。
     * @return 返回用户信息的缓存
     */
    public static Ehcache getUserInfoCache() {
        return cm.getEhcache(userInfoCacheName);
    }

    /**
     * 返回用户所在用户组的缓存。里面是用户所在用户组的ID列表。
     * @return 返回用户所在用户组的缓存
     */
    public static Ehcache getUserGroupIdListCache() {
        // Present only when the user info model caches and the user-group model is set.
        return cm.getEhcache(userGroupIdListCacheName);
    }

    /**
     * 返回用户角色的缓存。里面是用户所具有的角色的ID列表。
     * @return 返回用户角色的缓存
     */
    public static Ehcache getUserRoleIdListCache() {
        // Keyed by UserRoleKey, as its factory in init() casts each key to that type.
        return cm.getEhcache(userRoleIdListCacheName);
    }

    /**
     * 返回角色信息的缓存。里面是角色的信息。
     * @return 返回角色信息的缓存
     */
    public static Ehcache getRoleInfoCache() {
        return cm.getEhcache(roleInfoCacheName);
    }

    /**
     * 返回所有资源的ID列表的缓存。里面是所有资源的ID列表。
     * @return 返回所有资源的ID列表的缓存
     */
    public static Ehcache getResourceIdListCache() {
        // Registered by every init() call; keyed by resource name.
        return cm.getEhcache(resourceIdListCacheName);
    }

    /**
     * 根据资源的名称返回资源信息的缓存。里面是资源的信息。
     * @param resourceName 资源名称
     * @return 返回资源信息的缓存
     */
    public static Ehcache getResourceInfoCache(String resourceName) {
        // The argument must match a resource name that init() saw; an unknown or non-caching
        // resource yields null.
        return cm.getEhcache(resourceInfoCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回父资源ID列表的缓存。里面是父资源的ID列表。
     * @param resourceName 资源名称
     * @return 返回父资源ID列表的缓存
     */
    public static Ehcache getResourceParentIdListCache(String resourceName) {
        // Present only when the resource also has a relation model; the child-list cache below
        // takes NULLKEY for the top-level list.
        return cm.getEhcache(resourceParentIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回子资源ID列表的缓存。里面是子资源的ID列表。
     * @param resourceName 资源名称
     * @return 返回子资源ID列表的缓存
     */
    public static Ehcache getResourceChildIdListCache(String resourceName) {
        return cm.getEhcache(resourceChildIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户组的权限信息的缓存。里面是用户组的权限信息。
     * @param resourceName 资源名称
     * @return 返回用户组的权限信息的缓存
     */
    public static Ehcache getGroupAclCache(String resourceName) {
        // Entries here are maps that start empty on the first get for a key.
        return cm.getEhcache(groupAclCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回角色的权限信息的缓存。里面是角色的权限信息。
     * @param resourceName 资源名称
     * @return 返回角色的权限信息的缓存
     */
    public static Ehcache getRoleAclCache(String resourceName) {
        return cm.getEhcache(roleAclCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户的权限信息的缓存。里面是用户的权限信息。
     * @param resourceName 资源名称
     * @return 返回用户的权限信息的缓存
     */
    public static Ehcache getUserAclCache(String resourceName) {
        return cm.getEhcache(userAclCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户组角色的权限信息的缓存。里面是用户组角色的权限信息。
     * @param resourceName 资源名称
     * @return 返回用户组角色的权限信息的缓存
     */
    public static Ehcache getGroupRoleAclCache(String resourceName) {
        return cm.getEhcache(groupRoleAclCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户组的权限对应的资源ID信息的缓存。里面是用户组的权限对应的资源ID信息。
     * @param resourceName 资源名称
     * @return 返回用户组的权限对应的资源ID信息的缓存
     */
    public static Ehcache getGroupAclResourceIdListCache(String resourceName) {
        // Present only when the group ACL model caches and has an aclInfoModel; the three ACL
        // id-list getters below follow the same rule for their own models.
        return cm.getEhcache(groupAclResourceIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回角色的权限对应的资源ID信息的缓存。里面是角色的权限对应的资源ID信息。
     * @param resourceName 资源名称
     * @return 返回角色的权限对应的资源ID信息的缓存
     */
    public static Ehcache getRoleAclResourceIdListCache(String resourceName) {
        return cm.getEhcache(roleAclResourceIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户组角色的权限对应的资源ID信息的缓存。里面是用户组角色的权限对应的资源ID信息。
     * @param resourceName 资源名称
     * @return 返回用户组角色的权限对应的资源ID信息的缓存
     */
    public static Ehcache getGroupRoleAclResourceIdListCache(String resourceName) {
        return cm.getEhcache(groupRoleAclResourceIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据资源的名称返回用户的权限对应的资源ID信息的缓存。里面是用户的权限对应的资源ID信息。
     * @param resourceName 资源名称
     * @return 返回用户的权限对应的资源ID信息的缓存
     */
    public static Ehcache getUserAclResourceIdListCache(String resourceName) {
        return cm.getEhcache(userAclResourceIdListCacheNamePrefix + resourceName);
    }

    /**
     * 根据父资源的类型和子资源的类型，获得子资源对应的父资源的ID列表的缓存。
     * @param parentResourceName 父资源类型
     * @param childResourceName 子资源类型
     * @return 子资源对应的父资源的ID列表的缓存
     */
    public static synchronized Ehcache getReferenceParentIdListCache(final String parentResourceName, final String childResourceName) {
        // E.g. parent dept and child doc give
        // userModelCache_ResourceReferenceParentIdList_dept^doc; the order of the two names
        // matters, so (doc, dept) is a separate cache.
        String strCacheName = resourceReferenceParentIdListCacheNamePrefix + parentResourceName + CONJ + childResourceName;
        Ehcache cache = cm.getEhcache(strCacheName);
        // Created on first request instead of in init(); settings come from the child resource's
        // info model, and nothing is created when that model is missing or not caching.
        if (cache == null && UserModel.getResourceInfoModel(childResourceName) != null && UserModel.getResourceInfoModel(childResourceName).isUseCache()) {
            Cache resourceReferenceParentIdList = new Cache(strCacheName, UserModel.getResourceInfoModel(childResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getResourceInfoModel(childResourceName).timeToLiveSeconds, UserModel.getResourceInfoModel(childResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
            // The factory captures both names, so each entry is the read-only parent id list for
            // the key within this one resource pair.
            cache = new SelfPopulatingCache(resourceReferenceParentIdList, new CacheEntryFactory() {
                public Object createEntry(Object key) throws Exception {
                    return ListUtils.unmodifiableList(Resource.getReferenceParentIdListFromDB(parentResourceName, childResourceName, key));
                }
            });
            // The class lock keeps two first callers from both building and adding a cache of this
            // name; later calls find it by name.
            cm.addCache(cache);
        }
        // Null when the child model does not cache; after init() the cache is gone and is rebuilt
        // on the next call.
        return cache;
    }

    /**
     * 根据父资源的类型和子资源的类型，获得父资源对应的子资源的ID列表的缓存。
     * @param parentResourceName 父资源类型
     * @param childResourceName 子资源类型
     * @return 父资源对应的子资源的ID列表的缓存
     */
    public static synchronized Ehcache getReferenceChildIdListCache(final String parentResourceName, final String childResourceName) {
        // Child-list counterpart with its own prefix, but size and expiry come from the parent
        // resource's info model.
        String strCacheName = resourceReferenceChildIdListCacheNamePrefix + parentResourceName + CONJ + childResourceName;
        Ehcache cache = cm.getEhcache(strCacheName);
        if (cache == null && UserModel.getResourceInfoModel(parentResourceName) != null && UserModel.getResourceInfoModel(parentResourceName).isUseCache()) {
            Cache resourceReferenceChildIdList = new Cache(strCacheName, UserModel.getResourceInfoModel(parentResourceName).cacheCount, MemoryStoreEvictionPolicy.LRU, false, null, false, UserModel.getResourceInfoModel(parentResourceName).timeToLiveSeconds, UserModel.getResourceInfoModel(parentResourceName).timeToIdelSeconds, false, 0, null, null, 0, 0);
            cache = new SelfPopulatingCache(resourceReferenceChildIdList, new CacheEntryFactory() {
                public Object createEntry(Object key) throws Exception {
                    return ListUtils.unmodifiableList(Resource.getReferenceChildIdListFromDB(parentResourceName, childResourceName, key));
                }
            });
            // Registered in cm, so clearAll() empties it and init() removes it like any other
            // cache.
            cm.addCache(cache);
        }
        // Null when the parent resource model is missing or does not cache.
        return cache;
    }
    
}
