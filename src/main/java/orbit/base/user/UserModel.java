/*
 * Holds one process-wide user model in static fields, built by merging XML configuration into it.
 * addConfig(String) and addDefaultConfig parse a document and pass its root element to
 * addConfig(Element), which fills the user, group and role info models, the relation models, the
 * resource table and the parent/child reference indexes. Across calls the first definition of each
 * part wins, and later duplicates are logged and skipped. The getters read this shared state
 * without taking the class lock: each one maps a resource name to a ResourceModel and then to an
 * ACL part, and returns null at the first missing link. clear(), which init and the static
 * initializer both run, empties everything, so a reload is clear() followed by fresh addConfig
 * calls.
 */
package orbit.base.user;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;
import orbit.base.user.model.AclInfoModel;
import orbit.base.user.model.AclModel;
import orbit.base.user.model.InfoModel;
import orbit.base.user.model.RelationModel;
import orbit.base.user.model.ResourceModel;
import orbit.base.util.XMLUtil;

import org.apache.commons.collections.map.MultiKeyMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 用户模型
 *
 */
public class UserModel {
    /**
     * 默认用户模型配置文件
     */
    public static final String DEFAULT_MODEL_FILE = "UserModel.xml";

    private static final Logger logger = LoggerFactory.getLogger(UserModel.class);

    /**
     * 用户信息模型
     */
    public static InfoModel userInfoModel = null;

    /**
     * 组信息模型
     */
    public static InfoModel groupInfoModel = null;

    /**
     * 角色信息模型
     */
    public static InfoModel roleInfoModel = null;

    /**
     * 用户—组关系模型
     */
    public static RelationModel userGroupModel = null;

    /**
     * 组—组关系模型
     */
    public static RelationModel groupGroupModel = null;

    /**
     * 用户—角色关系模型
     */
    public static RelationModel userRoleModel = null;

    /**
     * Resource names in the order they were first accepted. A name is appended only when it is new
     * to the resources map, so the list has no duplicates.
     */
    private static List resourceNameList = new ArrayList();

    /**
     * 所有资源模型映射
     */
    private static Map resources = new HashMap();

    /**
     * 资源间引用关系模型映射，key = parentResourceName + childResourceName
     */
    private static MultiKeyMap resRef = new MultiKeyMap();

    /**
     * Maps a parent resource name to the names of its children, one entry per accepted reference,
     * in document order. The lists are built in addConfig(Element) and read through
     * getChildResNameList.
     */
    private static Map childResNameListMap = new HashMap();

    /**
     * Reverse index of childResNameListMap: maps a child resource name to the parents that
     * reference it. Both indexes are filled in the same step, so they always mirror each other.
     */
    private static Map parentResNameListMap = new HashMap();

    static {
        // Any exception is caught and printed here, so it cannot surface as an initializer error.
        // The class still loads, with an empty model.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public synchronized static void init() {
        // Only resets the state; no configuration is loaded, so callers must still call addConfig
        // or addDefaultConfig afterwards.
        clear();
    }

    /**
     * 清空当前用户模型信息
     */
    public synchronized static void clear() {
        // The six models must go back to null, because addConfig(Element) accepts a new user-info,
        // group-info and the other parts only while the matching field is null.
        userInfoModel = null;
        groupInfoModel = null;
        roleInfoModel = null;
        userGroupModel = null;
        groupGroupModel = null;
        userRoleModel = null;
        // The containers are emptied in place, not replaced. A list a caller got earlier from
        // getResourceNameList is the same object, so it becomes empty too.
        resources.clear();
        resourceNameList.clear();
        resRef.clear();
        childResNameListMap.clear();
        parentResNameListMap.clear();
    }

    /**
     * 添加用户模型配置文件
     *
     * @param filename
     */
    public static void addConfig(final String filename) {
        // This overload takes no lock itself; locking happens in addConfig(Element), so parsing
        // can run alongside other work.
        Element eRoot = XMLUtil.parseXML(filename).getDocumentElement();
        addConfig(eRoot);
    }

    /**
     * 添加默认的用户模型配置文件
     */
    public static void addDefaultConfig() {
        InputStream is = null;
        Document doc = null;

        // The file is looked up on the classpath through this class's class loader, not on the
        // file system.
        try {
            is = UserModel.class.getClassLoader().getResourceAsStream(
                    DEFAULT_MODEL_FILE);

            // A missing default file is not an error: the method returns and the model stays as it
            // was.
            if (is == null) {
                return;
            }

            doc = XMLUtil.parseXML(is);
            addConfig(doc.getDocumentElement());
        } finally {
            // The stream is closed whether parsing succeeds or throws. A failure to close is only
            // logged, so it cannot hide an exception from parsing.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.warn("[UMOD]关闭用户模型配置文件出错", e);
                }
            }
        }
    }

    /**
     * 添加用户模型配置信息
     *
     * @param element
     */
    public synchronized static void addConfig(final Element element) {
        // A null element adds nothing and leaves the current model unchanged.
        if (element == null) {
            return;
        }

        logger.debug("[UMOD]解析用户模型配置文件");
        Element e = null;
        // getElementsByTagName searches descendants at any depth and only item(0) is used, so only
        // the first user-info anywhere in the tree counts; any later ones in the same document are
        // ignored without a warning.
        e = (Element) element.getElementsByTagName("user-info").item(0);

        if (e != null) {
            // First wins across calls: if addConfig(A) sets userInfoModel and addConfig(B) also
            // has user-info, B's element is skipped with a warning. Call clear() first to replace
            // it.
            if (userInfoModel == null) {
                userInfoModel = new InfoModel(e);
            } else {
                logger.warn("[UMOD]已存在user-info配置，忽略此配置");
            }
        }

        e = (Element) element.getElementsByTagName("group-info").item(0);

        if (e != null) {
            if (groupInfoModel == null) {
                groupInfoModel = new InfoModel(e);
            } else {
                logger.warn("[UMOD]已存在group-info配置，忽略此配置");
            }
        }

        e = (Element) element.getElementsByTagName("role-info").item(0);

        if (e != null) {
            if (roleInfoModel == null) {
                roleInfoModel = new InfoModel(e);
            } else {
                logger.warn("[UMOD]已存在role-info配置，忽略此配置");
            }
        }

        e = (Element) element.getElementsByTagName("user-group").item(0);

        if (e != null) {
            if (userGroupModel == null) {
                userGroupModel = new RelationModel(e);
            } else {
                logger.warn("[UMOD]已存在user-group配置，忽略此配置");
            }
        }

        e = (Element) element.getElementsByTagName("group-group").item(0);

        if (e != null) {
            if (groupGroupModel == null) {
                groupGroupModel = new RelationModel(e);
            } else {
                logger.warn("[UMOD]已存在group-group配置，忽略此配置");
            }
        }

        e = (Element) element.getElementsByTagName("user-role").item(0);

        if (e != null) {
            if (userRoleModel == null) {
                userRoleModel = new RelationModel(e);
            } else {
                logger.warn("[UMOD]已存在user-role配置，忽略此配置");
            }
        }

        // Resources are read only from the first resources element. Any other parts set above stay
        // set even if a bad resource or reference below throws.
        e = (Element) element.getElementsByTagName("resources").item(0);

        if (e != null) {
            // This also matches resource elements nested deeper inside resources, because the
            // search covers all descendants.
            NodeList nodeList = e.getElementsByTagName("resource");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element eResource = (Element) nodeList.item(i);
                String strResName = null;

                if (eResource.hasAttribute("name")) {
                    strResName = eResource.getAttribute("name");
                }

                // A missing attribute and an empty name fail the same way. Resources accepted
                // earlier in this loop stay registered, since nothing is rolled back.
                if ((strResName == null) || strResName.equals("")) {
                    throw new SysException("error.userModel.config",
                            new String[] { "resource/name" });
                }

                // Duplicate names keep the first ResourceModel; the later element is not parsed at
                // all.
                if (resources.containsKey(strResName)) {
                    logger.warn("[UMOD]已存在resource[{}]的配置，忽略此配置",
                            strResName);
                } else {
                    ResourceModel res = new ResourceModel(eResource);
                    resources.put(strResName, res);
                    resourceNameList.add(strResName);
                }
            }

            // References are read after every resource of this element. Their parent and child
            // names are not checked against the resources map, so a reference may name a resource
            // that was never defined.
            nodeList = e.getElementsByTagName("reference");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element eRef = (Element) nodeList.item(i);
                String strParent = null;
                String strChild = null;

                if (eRef.hasAttribute("parent")) {
                    strParent = eRef.getAttribute("parent");
                }

                // parent and child are both required and must not be empty; the SysException
                // argument names the attribute that failed.
                if ((strParent == null) || strParent.equals("")) {
                    throw new SysException("error.userModel.config",
                            new String[] { "reference/parent" });
                }

                if (eRef.hasAttribute("child")) {
                    strChild = eRef.getAttribute("child");
                }

                if ((strChild == null) || strChild.equals("")) {
                    throw new SysException("error.userModel.config",
                            new String[] { "reference/child" });
                }

                // The key is the ordered pair (parent, child), so (A,B) and (B,A) are separate
                // references. A repeated pair is skipped, which keeps each child at most once in a
                // parent's list.
                if (resRef.containsKey(strParent, strChild)) {
                    logger.warn(
                            "[UMOD]已存在reference[{},{}]的配置，忽略此配置",
                            strParent, strChild);
                } else {
                    RelationModel relationModel = new RelationModel(eRef);
                    resRef.put(strParent, strChild, relationModel);
                    // Each list is created the first time a parent appears. For references (A,B)
                    // and (A,C) the result is A -> [B, C] here and, in the reverse map, B -> [A]
                    // and C -> [A].
                    List childNameList = (List) childResNameListMap.get(strParent);
                    if (childNameList == null) {
                        childNameList = new ArrayList();
                        childResNameListMap.put(strParent, childNameList);
                    }
                    childNameList.add(strChild);
                    
                    List parentNameList = (List) parentResNameListMap.get(strChild);
                    if (parentNameList == null) {
                        parentNameList = new ArrayList();
                        parentResNameListMap.put(strChild, parentNameList);
                    }
                    parentNameList.add(strParent);
                }
            }
        }
    }

    /**
     * 根据资源名称获取资源静态模型
     *
     * @param resourceName
     * @return
     */
    public static ResourceModel getResourceModel(final String resourceName) {
        // Returns null for an unknown name, including any name looked up before configuration has
        // been added.
        return (ResourceModel) resources.get(resourceName);
    }

    /**
     * 根据资源名称获取资源对用户的控制模型
     *
     * @param resourceName
     * @return
     */
    public static AclModel getUserAclModel(final String resourceName) {
        // The ACL getters below all follow the same path: name to ResourceModel to one AclModel,
        // then, for the info variants, to aclInfoModel or naclInfoModel. Null at any step is
        // passed back as null.
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        return resModel.userAclModel;
    }

    /**
     * 根据资源名称获取资源对用户的控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getUserAclInfoModel(final String resourceName) {
        AclModel aclModel = getUserAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        // The forward info model; the NAcl variants return naclInfoModel from the same AclModel
        // instead.
        return aclModel.aclInfoModel;
    }

    /**
     * 根据资源名称获取资源对用户的反向控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getUserNAclInfoModel(final String resourceName) {
        AclModel aclModel = getUserAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.naclInfoModel;
    }

    /**
     * 根据资源名称获取资源对组的控制模型
     *
     * @param resourceName
     * @return
     */
    public static AclModel getGroupAclModel(final String resourceName) {
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        // Group ACL, read the same way as the user ACL above.
        return resModel.groupAclModel;
    }

    /**
     * 根据资源名称获取资源对组的控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getGroupAclInfoModel(final String resourceName) {
        AclModel aclModel = getGroupAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.aclInfoModel;
    }

    /**
     * 根据资源名称获取资源对组的反向控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getGroupNAclInfoModel(final String resourceName) {
        AclModel aclModel = getGroupAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.naclInfoModel;
    }

    /**
     * 根据资源名称获取资源对角色的控制模型
     *
     * @param resourceName
     * @return
     */
    public static AclModel getRoleAclModel(final String resourceName) {
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        // Role ACL, with the same null rules as the user and group variants.
        return resModel.roleAclModel;
    }

    /**
     * 根据资源名称获取资源对角色的控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getRoleAclInfoModel(final String resourceName) {
        AclModel aclModel = getRoleAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.aclInfoModel;
    }

    /**
     * 根据资源名称获取资源对角色的反向控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getRoleNAclInfoModel(final String resourceName) {
        AclModel aclModel = getRoleAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.naclInfoModel;
    }

    /**
     * 根据资源名称获取资源对组角色的控制模型
     *
     * @param resourceName
     * @return
     */
    public static AclModel getGroupRoleAclModel(final String resourceName) {
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        // Group-role ACL, with the same null rules as the other three ACL kinds.
        return resModel.groupRoleAclModel;
    }

    /**
     * 根据资源名称获取资源对组角色的控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getGroupRoleAclInfoModel(
            final String resourceName) {
        AclModel aclModel = getGroupRoleAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.aclInfoModel;
    }

    /**
     * 根据资源名称获取资源对组角色的反向控制信息模型
     *
     * @param resourceName
     * @return
     */
    public static AclInfoModel getGroupRoleNAclInfoModel(
            final String resourceName) {
        AclModel aclModel = getGroupRoleAclModel(resourceName);

        if (aclModel == null) {
            return null;
        }

        return aclModel.naclInfoModel;
    }

    /**
     * 根据资源名称获取资源信息模型
     *
     * @param resourceName
     * @return
     */
    public static InfoModel getResourceInfoModel(final String resourceName) {
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        // Comes from the resource's own definition, separate from the top-level user, group and
        // role info models.
        return resModel.infoModel;
    }

    /**
     * 根据资源名称获取资源外键模型
     *
     * @param resourceName
     * @return
     */
    public static RelationModel getResourceRelationModel(final String resourceName) {
        ResourceModel resModel = getResourceModel(resourceName);

        if (resModel == null) {
            return null;
        }

        // The relation model held on one resource, not a parent/child reference; for references
        // use getResourceReferenceModel.
        return resModel.relationModel;
    }

    /**
     * 根据两个资源名称获取资源之间的映射关系模型
     *
     * @param parentResourceName
     * @param childResourceName
     * @return
     */
    public static RelationModel getResourceReferenceModel(final String parentResourceName, final String childResourceName) {
        // The order of the arguments matters: get("A","B") finds only a reference declared with
        // parent A and child B. Returns null when no such pair was registered.
        return (RelationModel) resRef.get(parentResourceName, childResourceName);
    }

    /**
     * 根据资源名称获取角色控制的资源操作列表
     */
    public static List getRoleActionList(final String resourceName) {
    	// Returns null both for an unknown resource and for a resource with no role ACL, so a
    	// caller cannot tell the two cases apart from the result.
    	ResourceModel resModel = getResourceModel(resourceName);
    	if (resModel != null && resModel.roleAclModel != null) {
    		return resModel.roleAclModel.getActionList();
    	}
    	return null;
    }
    
    /**
     * 根据资源名称获取用户控制的资源操作列表
     */
    public static List getUserActionList(final String resourceName) {
    	// The user, group and group-role variants below behave the same as the role variant, each
    	// on its own AclModel.
    	ResourceModel resModel = getResourceModel(resourceName);
    	if (resModel != null && resModel.userAclModel != null) {
    		return resModel.userAclModel.getActionList();
    	}
    	return null;
    }
    
    /**
     * 根据资源名称获取组控制的资源操作列表
     */
    public static List getGroupActionList(final String resourceName) {
    	ResourceModel resModel = getResourceModel(resourceName);
    	if (resModel != null && resModel.groupAclModel != null) {
    		return resModel.groupAclModel.getActionList();
    	}
    	return null;
    }
    
    /**
     * 根据资源名称获取组角色控制的资源操作列表
     */
    public static List getGroupRoleActionList(final String resourceName) {
    	ResourceModel resModel = getResourceModel(resourceName);
    	if (resModel != null && resModel.groupRoleAclModel != null) {
    		return resModel.groupRoleAclModel.getActionList();
    	}
    	return null;
    }
    
    /**
     * 获取所有的资源名称列表
     */
    public static List getResourceNameList() {
    	// Returns the internal list itself, not a copy, so changes made by a caller change the
    	// model and later calls to clear() empty the caller's list.
    	return resourceNameList;
    }
    
    /**
     * 获取父资源列表
     */
    public static List getParentResNameList(final String childResName) {
    	// Null, not an empty list, when no reference names this resource as a child. The list
    	// returned is the live index entry.
    	return (List) parentResNameListMap.get(childResName);
    }
    
    /**
     * 获取子资源列表
     */
    public static List getChildResNameList(final String parentResName) {
    	// Null when the resource is the parent in no reference. Otherwise the live list, with
    	// children in the order their references were accepted.
    	return (List) childResNameListMap.get(parentResName);
    }
}
