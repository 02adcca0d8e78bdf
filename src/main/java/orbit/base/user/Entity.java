/*
 * Builds SQL from model descriptors and reads entity properties, parent/child relations and
 * access-control rows through a DB handle that each query method takes and releases in a finally
 * block. InfoModel supplies the table, id column, property-to-column map and an extra condition,
 * and RelationModel and AclInfoModel do the same for link and ACL tables. Any model condition or
 * permission clause is appended verbatim inside parentheses after AND. The ACL list queries feed
 * the boolean checks, which feed the Permission resolvers, where a match in the negative (N) model
 * gives PERMISSION_BLACK before the positive model is tried; the AclList methods instead subtract
 * negative-model ids from positive-model ids. All methods are static and share no state.
 */
package orbit.base.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import orbit.base.collections.RowSet;
import orbit.base.db.DB;
import orbit.base.db.DBHelper;
import orbit.base.db.SqlParameter;
import orbit.base.user.model.AclInfoModel;
import orbit.base.user.model.InfoModel;
import orbit.base.user.model.RelationModel;
import orbit.base.util.ObjectUtil;
import orbit.base.util.StringUtil;

import org.apache.commons.collections.ListUtils;

public class Entity {
	/**
	 * Every query method gets its handle here, so changing how a handle is obtained for a data
	 * source name affects all of them.
	 */
	private static DB getDBInstance(String dsName) {
		return DBHelper.getReservedDBInstance(dsName);
	}

	/*==================================================*/
	/* Info
	   ================================================*/
	public static Object refreshInfo(Object object, InfoModel infoModel, Object id) {
		// Fills object from the first row whose id column equals id, selecting every mapped column
		// under the IT alias; any rows after the first are ignored.
		List columnNames = new ArrayList();
		columnNames.addAll(infoModel.properties.values());
		String strIT = "IT";
		// An empty alias would drop both the alias and the dot prefix from every column reference.
		String strITPrefix = strIT.equals("") ? "" : new StringBuffer(strIT).append(".").toString();
		String strColumnNames = StringUtil.list2String(columnNames, strITPrefix, "", ",");
		SqlParameter para = new SqlParameter();
		String strSql = new StringBuffer("SELECT ").append(strColumnNames).append(" FROM ").append(infoModel.table).
				append(" ").append(strIT).append(" WHERE ").append(strITPrefix).append(infoModel.idColumn).append("=?").toString();
		// id is the only bound value; the model condition added next is raw SQL and binds nothing.
		para.add(id);

		if(infoModel.condition != null && !infoModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(infoModel.condition).append(")").toString();
		}

		DB db = null;
		RowSet rs = null;

		try {
			db = getDBInstance(infoModel.dataSource);
			rs = db.executeQuery(strSql, para);
		}
		finally{
			// The handle is released here, before any row is read; the loop below reads only from
			// rs.
			DBHelper.releaseDB(db);
		}

		// With no matching row this returns null and object is left untouched.
		if(!rs.moveNext()) return null;

		// id is taken from the argument, not from a column, so it is set even when no mapped
		// property holds the id column.
		ObjectUtil.setProperty(object, "id", id);

		Iterator i = infoModel.properties.keySet().iterator();

		while(i.hasNext()) {
			String strKey = (String)i.next();
			String strColumnName = (String)infoModel.properties.get(strKey);
			// Each property is set from the row value of its mapped column, looked up by the
			// column name without the alias.
			ObjectUtil.setProperty(object, strKey, rs.get(strColumnName));
		}

		return object;
	}

	public static Object getInfo(InfoModel infoModel, Object id) {
		// Creates a fresh instance of infoModel.type and loads it; when no row matches, the
		// instance is dropped and null is returned.
		Object object = ObjectUtil.invokeConstructor(infoModel.type);
		return refreshInfo(object, infoModel, id);
	}

	/**
	 * Matches on property values instead of the id. Each propMap key that names a mapped property
	 * adds IT.col=? (bound) or IT.col IS NULL for a null value, and keys with no mapping are
	 * skipped. E.g. {name:"bob", mail:null} with name->NAME_COL and mail->MAIL_COL gives WHERE 1=1
	 * AND IT.NAME_COL=? AND IT.MAIL_COL IS NULL, binding "bob". A null propMap leaves only the
	 * model condition.
	 */
	public static Object refreshInfo(Object object, InfoModel infoModel, Map propMap) {
		List columnNames = new ArrayList();
		columnNames.addAll(infoModel.properties.values());
		String strIT = "IT";
		String strITPrefix = strIT.equals("") ? "" : new StringBuffer(strIT).append(".").toString();
		String strColumnNames = StringUtil.list2String(columnNames, strITPrefix, "", ",");
		SqlParameter para = new SqlParameter();
		// "WHERE 1=1" lets every later filter start with AND, whether or not a filter came before
		// it.
		String strSql = new StringBuffer("SELECT ").append(strColumnNames).append(" FROM ").append(infoModel.table).
				append(" ").append(strIT).append(" WHERE 1=1").toString();

		if(propMap != null) {
			Iterator it = propMap.keySet().iterator();

			while(it.hasNext()) {
				String strPropName = (String)it.next();
				String strColumnName = (String)infoModel.properties.get(strPropName);

				if(strColumnName != null) {
					Object objPropValue = propMap.get(strPropName);

					if(objPropValue == null) {
						strSql = new StringBuffer(strSql).append(" AND ").append(strITPrefix).
								append(strColumnName).append(" IS NULL").toString();
					}
					else {
						strSql = new StringBuffer(strSql).append(" AND ").append(strITPrefix).
								append(strColumnName).append("=?").toString();
						// Values are added in the same order as their placeholders are appended,
						// which keeps the bindings aligned.
						para.add(objPropValue);
					}
				}
			}
		}

		if(infoModel.condition != null && !infoModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(infoModel.condition).append(")").toString();
		}

		DB db = null;

		try {
			db = getDBInstance(infoModel.dataSource);
			RowSet rs = db.executeQuery(strSql, para);

			// Unlike the id overload, the "id" property is not set here; it is filled only if the
			// property map maps it.
			if(!rs.moveNext()) return null;

			Iterator i = infoModel.properties.keySet().iterator();

			while(i.hasNext()) {
				String strKey = (String)i.next();
				String strColumnName = (String)infoModel.properties.get(strKey);
				ObjectUtil.setProperty(object, strKey, rs.get(strColumnName));
			}

			return object;
		}
		finally{
			DBHelper.releaseDB(db);
		}
	}

	/**
	 * Creates a new instance of infoModel.type and fills it by property match; returns null when
	 * no row qualifies.
	 */
	public static Object getInfo(InfoModel infoModel, Map propMap) {
		Object object = ObjectUtil.invokeConstructor(infoModel.type);
		return refreshInfo(object, infoModel, propMap);
	}

	/*==================================================*/
	/* Relation
	   ================================================*/
	public static List getParentIdList(RelationModel relationModel, Object id) {
		// Same as the three-argument form with groupId null. If the model has a group column, that
		// restricts results to rows whose group is NULL; it does not ignore the group.
		return getParentIdList(relationModel, id, null);
	}

	/*==================================================*/
	/* List
	   ================================================*/
	public static List getIdList(InfoModel infoModel) {
		// Returns every id in the model table as a string, filtered only by the model condition; a
		// null model yields an empty list.
		List idList = new ArrayList();
		if(infoModel == null) return idList;

		String strIT = "IT";
		String strITPrefix = strIT.equals("") ? "" : new StringBuffer(strIT).append(".").toString();
		String strSql = new StringBuffer("SELECT ").append(strITPrefix).append(infoModel.idColumn).
				append(" FROM ").append(infoModel.table).append(" ").append(strIT).toString();

		if(infoModel.condition != null && !infoModel.condition.equals("")) {
			// With no id filter, the condition opens the WHERE clause itself instead of following
			// AND.
			strSql = new StringBuffer(strSql).append(" WHERE (").append(infoModel.condition).append(")").toString();
		}

		DB db = null;

		try {
			db = getDBInstance(infoModel.dataSource);
			RowSet rs = db.executeQuery(strSql);

			while(rs.moveNext()) {
				// The value is read by the bare id column name, not by the aliased reference used
				// in the SELECT.
				idList.add(rs.getString(infoModel.idColumn));
			}
		}
		finally{
			DBHelper.releaseDB(db);
		}

		return idList;
	}

	/*==================================================*/
	/* Relation
	   ================================================*/
	public static List getParentIdList(RelationModel relationModel, Object id, Object groupId) {
		// Lists the parent ids linked to child id, skipping rows with a NULL parent, ordered by
		// parentOrder when it is set. E.g. table R with columns P and C and no group column gives
		// SELECT RT.P FROM R RT WHERE RT.P IS NOT NULL AND RT.C=?.
		List parentIdList = new ArrayList();
		if(relationModel == null) return parentIdList;

		String strRT = "RT";
		String strRTPrefix = strRT.equals("") ? "" : new StringBuffer(strRT).append(".").toString();
		SqlParameter para = new SqlParameter();
		String strSql = new StringBuffer("SELECT ").append(strRTPrefix).append(relationModel.parentIdColumn).
				append(" FROM ").append(relationModel.table).append(" ").append(strRT).append(" WHERE ").append(strRTPrefix).
				append(relationModel.parentIdColumn).append(" IS NOT NULL AND ").append(strRTPrefix).append(relationModel.childIdColumn).append("=?").toString();
		para.add(id);

		// The group filter applies only when the model has a group column; a null groupId then
		// matches NULL groups, not every group.
		if(relationModel.groupIdColumn != null) {
			if(groupId == null) {
				strSql = new StringBuffer(strSql).append(" AND ").append(strRTPrefix).append(relationModel.groupIdColumn).append(" IS NULL").toString();
			}
			else{
				strSql = new StringBuffer(strSql).append(" AND ").append(strRTPrefix).append(relationModel.groupIdColumn).append("=?").toString();
				para.add(groupId);
			}
		}

		if(relationModel.condition != null && !relationModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(relationModel.condition).append(")").toString();
		}

		if(relationModel.parentOrder != null && !relationModel.parentOrder.equals("")) {
			// ORDER BY is appended last because it must follow every WHERE term.
			strSql = new StringBuffer(strSql).append(" ORDER BY ").append(relationModel.parentOrder).toString();
		}

		DB db = null;

		try {
			db = getDBInstance(relationModel.dataSource);
			RowSet rs = db.executeQuery(strSql, para);

			while(rs.moveNext()) {
				parentIdList.add(rs.getString(relationModel.parentIdColumn));
			}
		}
		finally{
			DBHelper.releaseDB(db);
		}

		return parentIdList;
	}

	public static List getChildIdList(RelationModel relationModel, Object id) {
		// Lists the children of id. A null id selects rows whose parent column IS NULL, because in
		// SQL an =? comparison against null matches no row. Unlike getParentIdList, no group
		// filter is applied.
		List childIdList = new ArrayList();

		if(relationModel == null) return childIdList;

		String strRT = "RT";
		String strRTPrefix = strRT.equals("") ? "" : new StringBuffer(strRT).append(".").toString();
		SqlParameter para = new SqlParameter();
		String strSql = new StringBuffer("SELECT ").append(strRTPrefix).append(relationModel.childIdColumn).
				append(" FROM ").append(relationModel.table).append(" ").append(strRT).append(" WHERE ").toString();

		if(id == null) {
			strSql = new StringBuffer(strSql).append(strRTPrefix).append(relationModel.parentIdColumn).append(" IS NULL").toString();
		}
		else{
			strSql = new StringBuffer(strSql).append(strRTPrefix).append(relationModel.parentIdColumn).append("=?").toString();
			para.add(id);
		}

		if(relationModel.condition != null && !relationModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(relationModel.condition).append(")").toString();
		}

		if(relationModel.childOrder != null && !relationModel.childOrder.equals("")) {
			strSql = new StringBuffer(strSql).append(" ORDER BY ").append(relationModel.childOrder).toString();
		}

		DB db = null;

		try {
			db = getDBInstance(relationModel.dataSource);
			RowSet rs = db.executeQuery(strSql, para);

			while(rs.moveNext()) {
				childIdList.add(rs.getString(relationModel.childIdColumn));
			}
		}
		finally{
			DBHelper.releaseDB(db);
		}

		return childIdList;
	}

	/*==================================================*/
	/* Acl
	   ================================================*/
	public static List getExistAclIdList(AclInfoModel aclInfoModel, Object id, Object resourceId, String action) {
		// Returns the resource ids in the ACL table that match id for action. The list is empty
		// when the model is null or has no permissions entry for action, so an unconfigured action
		// never matches.
		List resourceIdList = new ArrayList();

		if(aclInfoModel == null || !aclInfoModel.permissions.containsKey(action)) return resourceIdList;

		String strAT = "AT";
		String strATPrefix = strAT.equals("") ? "" : new StringBuffer(strAT).append(".").toString();
		SqlParameter para = new SqlParameter();
		String strSql = new StringBuffer("SELECT ").append(strATPrefix).append(aclInfoModel.resourceIdColumn).
				append(" FROM ").append(aclInfoModel.table).append(" ").append(strAT).append(" WHERE ").toString();

		// When allObjectId is set, rows for that object id count as well. E.g. id "u1" and
		// allObjectId "ALL" give (AT.OBJ=? OR AT.OBJ=?) bound to u1 and then ALL, in placeholder
		// order.
		if(aclInfoModel.allObjectId != null && !aclInfoModel.allObjectId.equals("")) {
			strSql = new StringBuffer(strSql).append("(").append(strATPrefix).append(aclInfoModel.objectIdColumn).append("=? OR ").
					append(strATPrefix).append(aclInfoModel.objectIdColumn).append("=?)").toString();
			para.add(id);
			para.add(aclInfoModel.allObjectId);
		}
		else{
			strSql = new StringBuffer(strSql).append(strATPrefix).append(aclInfoModel.objectIdColumn).append("=?").toString();
			para.add(id);
		}
		// A null resourceId means any resource; a non-null one limits the result to rows for that
		// resource, which may be zero, one or several rows.
		if(resourceId != null) {
			strSql = new StringBuffer(strSql).append(" AND ").append(strATPrefix).append(aclInfoModel.resourceIdColumn).append("=?").toString();

			para.add(resourceId);
		}

		if(aclInfoModel.condition != null && !aclInfoModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(aclInfoModel.condition).append(")").toString();
		}

		// containsKey was checked above, but the mapped clause can still be null or empty, in
		// which case no permission clause is added.
		String strPermission = (String)aclInfoModel.permissions.get(action);

		if(strPermission != null && !strPermission.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(strPermission).append(")").toString();
		}

		DB db = null;

		try {
			db = getDBInstance(aclInfoModel.dataSource);
			RowSet rs = db.executeQuery(strSql, para);

			while(rs.moveNext()) {
				resourceIdList.add(rs.getString(aclInfoModel.resourceIdColumn));
			}
		}
		finally{
			DBHelper.releaseDB(db);
		}

		return resourceIdList;
	}

	public static boolean isExistAcl(AclInfoModel aclInfoModel, Object id, Object resourceId, String action) {
		// Runs the full list query and returns true only if at least one row came back.
		if(getExistAclIdList(aclInfoModel, id, resourceId, action).size() > 0) return true;
		else return false;
	}

	/**
	 * Has no resource filter, so it returns every resource id for id and action.
	 */
	public static List getExistAclIdList(AclInfoModel aclInfoModel, Object id, String action) {
		return getExistAclIdList(aclInfoModel, id, null, action);
	}

	public static List getExistGroupRoleAclIdList(AclInfoModel aclInfoModel, Object groupId, Object roleId, Object resourceId, String action) {
		// Like getExistAclIdList but keyed on a group and role pair. With allObjectId set, each of
		// the two columns also accepts that value, so a row with group ALL and role r1 matches any
		// group paired with r1. The four parameters bind in the order groupId, allObjectId,
		// roleId, allObjectId.
		List resourceIdList = new ArrayList();

		if(aclInfoModel == null || !aclInfoModel.permissions.containsKey(action)) return resourceIdList;

		String strAT = "AT";
		String strATPrefix = strAT.equals("") ? "" : new StringBuffer(strAT).append(".").toString();
		SqlParameter para = new SqlParameter();
		String strSql = new StringBuffer("SELECT ").append(strATPrefix).append(aclInfoModel.resourceIdColumn).
				append(" FROM ").append(aclInfoModel.table).append(" ").append(strAT).append(" WHERE ").toString();

		if(aclInfoModel.allObjectId != null && !aclInfoModel.allObjectId.equals("")) {
			strSql = new StringBuffer(strSql).append("(").append(strATPrefix).
					append(aclInfoModel.groupIdColumn).append("=? OR ").append(strATPrefix).append(aclInfoModel.groupIdColumn).append("=?) AND (").
					append(strATPrefix).append(aclInfoModel.roleIdColumn).append("=? OR ").append(strATPrefix).append(aclInfoModel.roleIdColumn).append("=?)").toString();
			para.add(groupId);
			para.add(aclInfoModel.allObjectId);
			para.add(roleId);
			para.add(aclInfoModel.allObjectId);
		}
		else{
			strSql = new StringBuffer(strSql).
					append(strATPrefix).append(aclInfoModel.groupIdColumn).append("=? AND ").
					append(strATPrefix).append(aclInfoModel.roleIdColumn).append("=?").toString();
			para.add(groupId);
			para.add(roleId);
		}

		if(resourceId != null) {
			strSql = new StringBuffer(strSql).append(" AND ").append(strATPrefix).append(aclInfoModel.resourceIdColumn).append("=?").toString();
			para.add(resourceId);
		}

		if(aclInfoModel.condition != null && !aclInfoModel.condition.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(aclInfoModel.condition).append(")").toString();
		}

		String strPermission = (String)aclInfoModel.permissions.get(action);

		if(strPermission != null && !strPermission.equals("")) {
			strSql = new StringBuffer(strSql).append(" AND (").append(strPermission).append(")").toString();
		}

		DB db = null;

		try {
			db = getDBInstance(aclInfoModel.dataSource);
			RowSet rs = db.executeQuery(strSql, para);

			while(rs.moveNext()) {
				resourceIdList.add(rs.getString(aclInfoModel.resourceIdColumn));
			}
		}
		finally{
			DBHelper.releaseDB(db);
		}

		return resourceIdList;
	}

	public static boolean isExistGroupRoleAcl(AclInfoModel aclInfoModel, Object groupId, Object roleId, Object resourceId, String action) {
		if(getExistGroupRoleAclIdList(aclInfoModel, groupId, roleId, resourceId, action).size() > 0) return true;
		else return false;
	}

	public static List getExistGroupRoleAclIdList(AclInfoModel aclInfoModel, Object groupId, Object roleId, String action) {
		// Has no resource filter, so it returns every resource id for the group, role and action.
		return getExistGroupRoleAclIdList(aclInfoModel, groupId, roleId, null, action);
	}

	/*==================================================*/
	/* Permission
	   ================================================*/
	public static Permission getPermission(Object id, Object resourceId, String action, AclInfoModel aclInfoModel, AclInfoModel naclInfoModel) {
		// Resolves one of three states. A negative-model match gives PERMISSION_BLACK even if the
		// positive model also matches; only after that is the positive model queried for
		// PERMISSION_WHITE, and otherwise the result is PERMISSION_NONE. A null model counts as no
		// match.
		Permission p = null;

		if(isExistAcl(naclInfoModel, id, resourceId, action)) p = Permission.PERMISSION_BLACK;
		else if(isExistAcl(aclInfoModel, id, resourceId, action)) p = Permission.PERMISSION_WHITE;
		else p = Permission.PERMISSION_NONE;

		return p;
	}

	public static Permission getGroupRolePermission(Object groupId, Object roleId, String resourceName, Object resourceId, String action) {
		// Both models are looked up from UserModel by resource name, and the BLACK-before-WHITE
		// order is the same as in getPermission, but matching is on group and role together.
		AclInfoModel aclInfoModel = UserModel.getGroupRoleAclInfoModel(resourceName);
		AclInfoModel naclInfoModel = UserModel.getGroupRoleNAclInfoModel(resourceName);
		Permission p = null;

		if(isExistGroupRoleAcl(naclInfoModel, groupId, roleId, resourceId, action)) p = Permission.PERMISSION_BLACK;
		else if(isExistGroupRoleAcl(aclInfoModel, groupId, roleId, resourceId, action)) p = Permission.PERMISSION_WHITE;
		else p = Permission.PERMISSION_NONE;

		return p;
	}

	public static Permission getGroupPermission(Object id, String resourceName, Object resourceId, String action) {
		// getGroupPermission, getRolePermission and getUserPermission differ only in which
		// UserModel pair they pass to getPermission.
		return getPermission(id, resourceId, action, UserModel.getGroupAclInfoModel(resourceName), UserModel.getGroupNAclInfoModel(resourceName));
	}

	public static Permission getRolePermission(Object id, String resourceName, Object resourceId, String action) {
		return getPermission(id, resourceId, action, UserModel.getRoleAclInfoModel(resourceName), UserModel.getRoleNAclInfoModel(resourceName));
	}

	public static Permission getUserPermission(Object id, String resourceName, Object resourceId, String action) {
		return getPermission(id, resourceId, action, UserModel.getUserAclInfoModel(resourceName), UserModel.getUserNAclInfoModel(resourceName));
	}

	/*==================================================*/
	/* AclList
	   ================================================*/
	public static List getAclList(Object id, String action, AclInfoModel aclInfoModel, AclInfoModel naclInfoModel) {
		// Takes the resource ids allowed by the positive model and removes those in the negative
		// model for the same id and action. E.g. [r1, r2, r2] minus [r2] gives [r1, r2], because
		// subtract removes one occurrence for each element of the second list. A null negative
		// model gives an empty second list and keeps every positive id.
		List aclIdList = getExistAclIdList(aclInfoModel, id, action);
		List naclIdList = getExistAclIdList(naclInfoModel, id, action);

		return ListUtils.subtract(aclIdList, naclIdList);
	}

	public static List getGroupRoleAclList(Object groupId, Object roleId, String resourceName, String action) {
		// Group-role version of getAclList, using the resource's group-role model pair and no
		// resource filter.
		AclInfoModel aclInfoModel = UserModel.getGroupRoleAclInfoModel(resourceName);
		AclInfoModel naclInfoModel = UserModel.getGroupRoleNAclInfoModel(resourceName);
		List aclIdList = getExistGroupRoleAclIdList(aclInfoModel, groupId, roleId, action);
		List naclIdList = getExistGroupRoleAclIdList(naclInfoModel, groupId, roleId, action);

		return ListUtils.subtract(aclIdList, naclIdList);
	}

	public static List getGroupAclList(Object id, String resourceName, String action) {
		// This and the two wrappers below only choose the group, role or user model pair by
		// resource name.
		return getAclList(id, action, UserModel.getGroupAclInfoModel(resourceName), UserModel.getGroupNAclInfoModel(resourceName));
	}

	public static List getRoleAclList(Object id, String resourceName, String action) {
		return getAclList(id, action, UserModel.getRoleAclInfoModel(resourceName), UserModel.getRoleNAclInfoModel(resourceName));
	}

	public static List getUserAclList(Object id, String resourceName, String action) {
		return getAclList(id, action, UserModel.getUserAclInfoModel(resourceName), UserModel.getUserNAclInfoModel(resourceName));
	}
}
