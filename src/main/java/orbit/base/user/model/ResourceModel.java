/*
 * Assembles a named resource from its XML element by handing child elements to the other model
 * classes. A required info element goes to InfoModel, and optional relation, user-acl, group-acl,
 * role-acl and group-role-acl elements go to RelationModel and AclModel. getActionList combines
 * the action names of every configured ACL model so each appears once, and caches the result.
 */
package orbit.base.user.model;

import java.util.ArrayList;
import java.util.List;

import orbit.base.exception.SysException;

import org.apache.commons.collections.ListUtils;
import org.w3c.dom.Element;

/**
 * 资源定义处理类
 *
 */
public class ResourceModel {
    /**
     * 信息类定义模型
     */
    public InfoModel infoModel = null;
    /**
     * 对象关系定义模型
     */
    public RelationModel relationModel = null;
    /**
     * 指向用户的ACL定义模型
     */
    public AclModel userAclModel = null;
    /**
     * 指向用户组的ACL定义模型
     */
    public AclModel groupAclModel = null;
    /**
     * 指向角色的ACL定义模型
     */
    public AclModel roleAclModel = null;
    /**
     * 指向用户组、用户的角色ACL定义模型
     */
    public AclModel groupRoleAclModel = null;
    /**
     * ACL权限列表
     */
    private List actionList = null;

    /**
     * 资源定义处理类的构造函数
     *
     * @param element 对应配置XML的Element
     */
    public ResourceModel(Element element) {
        String strResName = null;
        Element elementTemp = null;
        if (element.hasAttribute("name")) {
            strResName = element.getAttribute("name");
        }
        // A missing name and an empty name both fail, reported under the fixed key resource/name
        // rather than a node name.
        if (strResName == null || strResName.equals("")) {
            throw new SysException("error.userModel.config", new String[]{"resource/name"});
        }

        // Each lookup takes the first matching element at any depth; further elements with the
        // same name are ignored.
        elementTemp = (Element) element.getElementsByTagName("info").item(0);
        if (elementTemp == null) {
            throw new SysException("error.userModel.config", new String[]{"resource/info"});
        }
        infoModel = new InfoModel(elementTemp);
        elementTemp = (Element) element.getElementsByTagName("relation").item(0);
        // An absent optional section leaves its field null. A present one passes on any
        // SysException from its own parsing.
        if (elementTemp != null) {
            relationModel = new RelationModel(elementTemp);
        }
        elementTemp = (Element) element.getElementsByTagName("user-acl").item(0);
        if (elementTemp != null) {
            userAclModel = new AclModel(elementTemp);
        }
        elementTemp = (Element) element.getElementsByTagName("group-acl").item(0);
        if (elementTemp != null) {
            groupAclModel = new AclModel(elementTemp);
        }
        elementTemp = (Element) element.getElementsByTagName("role-acl").item(0);
        if (elementTemp != null) {
            roleAclModel = new AclModel(elementTemp);
        }
        elementTemp = (Element) element.getElementsByTagName("group-role-acl").item(0);
        if (elementTemp != null) {
            groupRoleAclModel = new AclModel(elementTemp);
        }
    }

    /**
     * 获得权限名列表
     *
     * @return 权限名列表
     */
    public List getActionList() {
        if (actionList != null) {
            return actionList;
        }
        // Starts from an empty list, so with no ACL models the result is an empty list, which is
        // then cached like any other.
        actionList = new ArrayList();
        if (userAclModel != null) {
            // Each ListUtils.sum drops one copy of every action already collected, so an action
            // configured in both the user and role ACLs appears once.
            actionList = ListUtils.sum(actionList, userAclModel.getActionList());
        }
        if (groupAclModel != null) {
            actionList = ListUtils.sum(actionList, groupAclModel.getActionList());
        }
        if (roleAclModel != null) {
            actionList = ListUtils.sum(actionList, roleAclModel.getActionList());
        }
        if (groupRoleAclModel != null) {
            actionList = ListUtils.sum(actionList, groupRoleAclModel.getActionList());
        }
        return actionList;
    }
}
