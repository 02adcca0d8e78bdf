/*
 * Builds one ACL table description from an XML element. It reads the required table and
 * resource-column attributes, the optional column and filter attributes, and a map from each
 * permission action to its SQL condition, taken from nested permission elements. A missing
 * required attribute, or no permission element at all, ends construction with a SysException
 * carrying the offending element's node name. getActionList reads only the finished map.
 */
package orbit.base.user.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ACL 定义处理类
 *
 */
public class AclInfoModel {
    /**
     * ACL 表检索条件
     */
    public String condition = null;
    /**
     * ACL 表名
     */
    public String table = null;
    /**
     * ACL 数据源，如果为null的话就是默认数据源
     */
    public String dataSource = null;
    /**
     * ACL 所指向对象ID字段，如果为null则认为所有指向用于全对象
     */
    public String objectIdColumn = null;
    /**
     * 指向用户或用户组的ID字段
     */
    public String groupIdColumn = null;
    /**
     * 指向角色的ID字段
     */
    public String roleIdColumn = null;
    /**
     * ACL 所指向资源ID字段
     */
    public String resourceIdColumn = null;
    /**
     * 所有对象的ID，在此字段指向ID对应配置里就认为指向所有对象
     */
    public String allObjectId = null;
    /**
     * 权限定义 基Key为权限名，值为权限SQL检索条件
     */
    public Map permissions = new HashMap();

    /**
     * ACL 定义处理类的构造函数
     *
     * @param element 对应配置XML的Element
     */
    public AclInfoModel(Element element) {
        Element elementTemp = null;
        if (!element.hasAttribute("table")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        table = element.getAttribute("table");
        if (!element.hasAttribute("resourceIdColumn")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        resourceIdColumn = element.getAttribute("resourceIdColumn");
        // Optional attributes stay null when absent. An attribute that is present but empty is
        // stored as an empty string, not null.
        if (element.hasAttribute("objectIdColumn")) {
            objectIdColumn = element.getAttribute("objectIdColumn");
        }
        if (element.hasAttribute("groupIdColumn")) {
            groupIdColumn = element.getAttribute("groupIdColumn");
        }
        if (element.hasAttribute("roleIdColumn")) {
            roleIdColumn = element.getAttribute("roleIdColumn");
        }
        if (element.hasAttribute("allObjectId")) {
            allObjectId = element.getAttribute("allObjectId");
        }
        if (element.hasAttribute("condition")) {
            condition = element.getAttribute("condition");
        }
        if (element.hasAttribute("dataSource")) {
            dataSource = element.getAttribute("dataSource");
        }
        //获取子节点
        NodeList nodeList = element.getElementsByTagName("permission");
        // getElementsByTagName matches permission elements at any depth below this element, not
        // only direct children. At least one such element is required.
        if (nodeList.getLength() < 1) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        String strAction = null;
        String strCondition = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            elementTemp = (Element) nodeList.item(i);
            strAction = null;
            strCondition = null;
            if (!elementTemp.hasAttribute("action")) {
                throw new SysException("error.userModel.config", new String[]{elementTemp.getNodeName()});
            }
            strAction = elementTemp.getAttribute("action");
            if (elementTemp.hasAttribute("condition")) {
                strCondition = elementTemp.getAttribute("condition");
            } else {
                // A permission without a condition maps to an empty string rather than null, so no
                // map value is ever null.
                strCondition = "";
            }
            // A repeated action overwrites the earlier entry. With two permission elements both
            // named read, only the later condition is kept.
            permissions.put(strAction, strCondition);
        }
    }

    /**
     * 获得权限名列表
     *
     * @return 权限名列表
     */
    public List getActionList() {
        // Each call returns a fresh list built from the key set, in HashMap iteration order, so
        // callers may modify it without touching permissions.
        return new ArrayList(permissions.keySet());
    }
}
