/*
 * Reads a parent-child relation table definition from an XML element, with table, parentIdColumn
 * and childIdColumn required and the rest optional. rootId becomes a String when single-quoted and
 * an Integer otherwise. An empty groupIdColumn is normalized to null. A missing required
 * attribute, or a rootId that fits neither form, ends construction with a SysException naming the
 * element.
 */
package orbit.base.user.model;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;

/**
 * 对象关系定义处理类
 *
 */
public class RelationModel {
    /**
     * 关系表里的指向父对象的ID字段
     */
    public String parentIdColumn = null;
    /**
     * 关系表里的指向子对象的ID字段
     */
    public String childIdColumn = null;
    /**
     * 关系表名
     */
    public String table = null;
    /**
     * 数据源，如果为null的话就是默认数据源
     */
    public String dataSource = null;
    /**
     * 关系表定义里的检索条件
     */
    public String condition = null;
    /**
     * 树顶ID
     */
    public Object rootId = null;
    /**
     * 父对象的排序栏位
     */
    public String parentOrder = null;
    /**
     * 子对象的排序栏位
     */
    public String childOrder = null;
    /**
     * 父对象型式定义
     */
    public String parent = null;
    /**
     * 子对象型式定义
     */
    public String child = null;

    /**
     * 指向用户组、用户或角色的ID字段
     *
     */
    public String groupIdColumn = null;

    /**
     * 对象关系定义处理类的构造函数
     *
     * @param element 对应配置XML的Element
     */
    public RelationModel(Element element) {
        String strRootId = null;
        if (!element.hasAttribute("table")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        table = element.getAttribute("table");
        if (!element.hasAttribute("parentIdColumn")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        parentIdColumn = element.getAttribute("parentIdColumn");
        if (!element.hasAttribute("childIdColumn")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        childIdColumn = element.getAttribute("childIdColumn");
        if (element.hasAttribute("dataSource")) {
            dataSource = element.getAttribute("dataSource");
        }
        if (element.hasAttribute("condition")) {
            condition = element.getAttribute("condition");
        }
        if (element.hasAttribute("rootId")) {
            strRootId = element.getAttribute("rootId");
            // An empty rootId leaves rootId null.
            if (!strRootId.equals("")) {
                // A quoted value longer than two characters drops its quotes, so 'A01' becomes the
                // String A01. Two lone quotes fall through to the numeric branch.
                if (strRootId.startsWith("'") && strRootId.endsWith("'") && strRootId.length() > 2) {
                    rootId = strRootId.substring(1, strRootId.length() - 1);
                } else {
                    try {
                        // Anything else must parse as an int: 0 gives Integer 0, while text such
                        // as abc or '' throws here and is reported as a configuration error.
                        rootId = new Integer(Integer.parseInt(strRootId));
                    } catch (Exception e) {
                        throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
                    }
                }
            }
        }
        // The order columns, parent and child are copied as written, with no validation.
        if (element.hasAttribute("parentOrder")) {
            parentOrder = element.getAttribute("parentOrder");
        }
        if (element.hasAttribute("childOrder")) {
            childOrder = element.getAttribute("childOrder");
        }
        if (element.hasAttribute("parent")) {
            parent = element.getAttribute("parent");
        }
        if (element.hasAttribute("child")) {
            child = element.getAttribute("child");
        }
        if (element.hasAttribute("groupIdColumn")) {
            groupIdColumn = element.getAttribute("groupIdColumn");
            // Unlike the other optional attributes, an empty groupIdColumn is stored as null, so
            // an empty attribute and an absent one give the same value.
            if ("".equals(groupIdColumn)) {
                groupIdColumn = null;
            }
        }
    }
}
