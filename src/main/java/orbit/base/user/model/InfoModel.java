/*
 * Reads an information-table definition from an XML element. Table, id column and type are
 * required; condition and data source are optional; cache settings are parsed leniently. Nested
 * property elements become a map from property name to column name. A missing required attribute
 * ends construction with a SysException naming the element, and isUseCache only reads cacheCount.
 */
package orbit.base.user.model;

import java.util.HashMap;
import java.util.Map;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 信息类定义处理类
 *
 */
public class InfoModel {
    /**
     * 类型
     */
    public String type = null;
    /**
     * 表名
     */
    public String table = null;
    /**
     * 数据源，如果为null的话就是默认数据源
     */
    public String dataSource = null;
    /**
     * ID字段
     */
    public String idColumn = null;
    /**
     * 表定义里的检索条件
     */
    public String condition = null;
    /**
     * Cache的最大保存数， -1是不用Cache
     */
    public int cacheCount = -1;

    /**
     * 如果对象在这个间隔期内没有被访问，那么它将被清除，单位是秒
     */
    public int timeToIdelSeconds = 0;

    /**
     * 任意时间对象生存的秒数，超过这个时间那么认为这个对象需要从Cache删除 单位是秒
     */
    public int timeToLiveSeconds = 0;
    /**
     * 属性定义 Key为属性名，值是对应的列名
     */
    public Map properties = new HashMap();

    /**
     * 信息类定义处理类的构造函数
     *
     * @param element 对应配置XML的Element
     */
    public InfoModel(Element element) {
        Element elementTemp = null;
        if (!element.hasAttribute("table")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        table = element.getAttribute("table");
        if (!element.hasAttribute("idColumn")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        idColumn = element.getAttribute("idColumn");
        if (!element.hasAttribute("type")) {
            throw new SysException("error.userModel.config", new String[]{element.getNodeName()});
        }
        type = element.getAttribute("type");
        // Optional string attributes stay null when absent, but keep an empty string when present
        // and empty.
        if (element.hasAttribute("condition")) {
            condition = element.getAttribute("condition");
        }
        if (element.hasAttribute("dataSource")) {
            dataSource = element.getAttribute("dataSource");
        }
        if (element.hasAttribute("cacheCount")) {
            try {
                // Unparsable numbers are swallowed and the field keeps its default, so a bad
                // timeToLiveSeconds stays 0.
                cacheCount = Integer.parseInt(element.getAttribute("cacheCount"));
            } catch (Exception e) {
                //do nothing
            }
        }
        if (element.hasAttribute("timeToIdelSeconds")) {
            try {
                timeToIdelSeconds = Integer.parseInt(element.getAttribute("timeToIdelSeconds"));
            } catch (Exception e) {
                //do nothing
            }
        }
        if (element.hasAttribute("timeToLiveSeconds")) {
            try {
                timeToLiveSeconds = Integer.parseInt(element.getAttribute("timeToLiveSeconds"));
            } catch (Exception e) {
                //do nothing
            }
        }

        //获取子节点
        NodeList nodeList = element.getElementsByTagName("property");
        // Property elements are found at any depth below this element. They may be absent
        // entirely, which leaves properties empty.
        String strName = null;
        String strColumn = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            elementTemp = (Element) nodeList.item(i);
            strName = null;
            strColumn = null;
            if (!elementTemp.hasAttribute("name")) {
                throw new SysException("error.userModel.config", new String[]{elementTemp.getNodeName()});
            }
            strName = elementTemp.getAttribute("name");
            if (elementTemp.hasAttribute("column")) {
                strColumn = elementTemp.getAttribute("column");
            }
            // A missing or empty column falls back to the property name: name="email" with no
            // column maps email to email.
            if (strColumn == null || strColumn.equals("")) {
                strColumn = strName;
            }
            // A repeated property name replaces the earlier column mapping.
            properties.put(strName, strColumn);
        }
    }

    /**
     * 是否使用Cache
     *
     * @return 若使用则返回true，否则返回false
     */
    public boolean isUseCache() {
        // A cacheCount of 0 still enables caching; only negative values turn it off.
        if (cacheCount >= 0) {
            return true;
        }
        return false;
    }
}
