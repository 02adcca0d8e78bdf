/*
 * Exercises the user model against the um database, which is built from schema.sql at class start.
 * It covers lookup and tree navigation of users, groups, roles and resources, permission checks
 * through each layer, and the notify calls that make cached objects reflect changes made directly
 * in SQL. setUp registers the data source before it runs the schema and before UserModel and CM
 * are initialised. tearDown clears CM and UserModel before releasing the data source.
 */
package orbit.base.user;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import orbit.base.db.DB;
import orbit.base.db.DBHelper;
import orbit.base.db.DataSourceManager;
import orbit.base.util.FileUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserModelTest {

	/**
	 * Concrete User with a getter and setter for each field the assertions read back, such as the
	 * name and the superuser and permission-extension flags.
	 */
	public static class TestUser extends User {
		private String name;
		private boolean superuser, extendGroupPermission, extendRolePermission, extendGroupRolePermission;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public boolean isSuperuser() { return superuser; }
		public void setSuperuser(boolean superuser) { this.superuser = superuser; }
		public boolean isExtendGroupPermission() { return extendGroupPermission; }
		public void setExtendGroupPermission(boolean b) { extendGroupPermission = b; }
		public boolean isExtendRolePermission() { return extendRolePermission; }
		public void setExtendRolePermission(boolean b) { extendRolePermission = b; }
		public boolean isExtendGroupRolePermission() { return extendGroupRolePermission; }
		public void setExtendGroupRolePermission(boolean b) { extendGroupRolePermission = b; }
	}

	public static class TestGroup extends Group {
		private String name;
		private boolean extendParentPermission, privateGroup;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public boolean isExtendParentPermission() { return extendParentPermission; }
		public void setExtendParentPermission(boolean b) { extendParentPermission = b; }
		/**
		 * The field is called privateGroup because private is a Java keyword and cannot be used as
		 * a field name.
		 */
		public boolean isPrivate() { return privateGroup; }
		public void setPrivate(boolean b) { privateGroup = b; }
	}

	public static class TestRole extends Role {
		private String name;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	public static class TestResource extends Resource {
		private String name;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * Borrows a connection from the um data source for one statement and releases it right after,
	 * so setUp and the notify test can issue plain SQL between model calls.
	 */
	private static void execute(String sql) {
		DB db = DBHelper.getDBInstance("um");
		db.execute(sql);
		DBHelper.releaseDB(db);
	}

	@BeforeClass
	public static void setUp() {
		String config = UserModelTest.class.getResource("/user/UserModel.xml").getPath();
		DataSourceManager.addConfig(config);
		// The schema is split on semicolons, and blank pieces such as the text after the last
		// semicolon are skipped so that no empty statement is executed.
		String[] statements = FileUtil.readFile(UserModelTest.class.getResource("/user/schema.sql").getPath(), "UTF-8").split(";");
		for (int i = 0; i < statements.length; i++) {
			if (statements[i].trim().length() > 0) execute(statements[i]);
		}
		UserModel.init();
		UserModel.addConfig(config);
		CM.init();
	}

	@AfterClass
	public static void tearDown() {
		CM.clearAll();
		UserModel.clear();
		DataSourceManager.release("um");
	}

	private static List ids(String[] ids) {
		return Arrays.asList(ids);
	}

	@Test
	public void lookUpAndNavigate() {
		User alice = User.getUser("u1");
		assertEquals("Alice", alice.getName());
		assertTrue(alice.isExtendGroupPermission());
		// A second lookup returns the same instance, so a reference held in a test sees later
		// reloads, which the notify test relies on.
		assertSame(alice, User.getUser("u1"));
		assertNull(User.getUser("nobody"));
		assertEquals("Dept", alice.getGroup().getName());
		assertEquals(ids(new String[] {"g2"}), alice.getGroupIdList());
		assertEquals(ids(new String[] {"r1"}), alice.getRoleIdList());
		assertEquals("Editor", Role.getRole("r1").getName());

		Group dept = Group.getGroup("g2");
		assertEquals(ids(new String[] {"g1"}), dept.getParentIdList());
		assertEquals(ids(new String[] {"g3"}), dept.getChildIdList());
		assertEquals(ids(new String[] {"u1"}), dept.getUserIdList());
		// 私有组只对其成员可见
		assertTrue(Group.getChildIdList(alice, "g2").isEmpty());
		assertEquals(ids(new String[] {"g3"}), Group.getChildIdList(User.getUser("u3"), "g2"));

		GroupTree tree = new GroupTree();
		// The tree built without a user has only g1 at the top; nodes can be reached by id or by
		// position, as two getChild(0) calls reach g3 under g2.
		assertEquals(1, tree.getChildSize());
		Node company = tree.getChild("g1");
		assertEquals("Company", ((Group) company.getValue()).getName());
		assertEquals("g3", company.getChild(0).getChild(0).getId());
		// Built for u1, the tree drops g3 under g2, which matches the private-group rule checked
		// above.
		assertEquals(0, new GroupTree(alice).getChild("g1").getChild("g2").getChildSize());

		Resource handbook = Resource.getResource("doc", "d1");
		assertEquals("Handbook", handbook.getName());
		assertEquals("doc", handbook.getResourceName());
		// Resource navigation is per type: d1 has children d2 and d3, d4 sits under d2, and the
		// doc type has four ids in all.
		assertEquals(ids(new String[] {"d2", "d3"}), handbook.getChildIdList());
		assertEquals(ids(new String[] {"d2"}), Resource.getParentIdList("doc", "d4"));
		assertEquals(4, Resource.getIdList("doc").size());
		ResourceTree docs = new ResourceTree("doc");
		assertEquals("Budget", ((Resource) docs.getChild("d1").getChild("d2").getChild("d4").getValue()).getName());
	}

	@Test
	public void permissionsThroughEachLayer() {
		User alice = User.getUser("u1");
		assertTrue(alice.isPermitted("doc", "d1", "read"));    // 用户授权
		assertFalse(alice.isPermitted("doc", "d2", "read"));   // 用户显式拒绝
		assertTrue(alice.isPermitted("doc", "d3", "read"));    // 上级组授权
		assertTrue(alice.isPermitted("doc", "d4", "write"));   // 角色授权
		assertTrue(alice.isPermitted("doc", "d1", "write"));   // 组中角色授权
		// u1 gets only read on d3, from a parent group, and no layer grants write on it.
		assertFalse(alice.isPermitted("doc", "d3", "write"));
		assertFalse(alice.isPermitted("doc", "d1", "delete")); // 未配置的操作
		assertTrue(Group.getGroup("g2").isPermitted("doc", "d3", "read"));
		// g1 itself has no read on d1; u1's read on d1 comes from its own ACL row, which the
		// notify test deletes.
		assertFalse(Group.getGroup("g1").isPermitted("doc", "d1", "read"));
		assertTrue(Role.getRole("r1").isPermitted("doc", "d4", "read"));
		assertTrue(User.getUser("u2").isPermitted("doc", "d2", "write")); // 超级用户
		// None of u3's three permission groups grants read on d1.
		assertFalse(User.getUser("u3").isPermitted("doc", "d1", "read"));

		// 通过上级组授权的资源也在列表中
		List readable = Resource.getIdList(alice, "doc", "read");
		assertTrue(readable.containsAll(ids(new String[] {"d1", "d3", "d4"})));
		assertFalse(readable.contains("d2"));
		// A superuser's list holds all four doc ids, the same as getIdList for the type.
		assertEquals(4, Resource.getIdList(User.getUser("u2"), "doc", "read").size());
		List carolGroups = User.getUser("u3").getPermissionGroupIdList();
		// Checked with containsAll, so the order of the group ids does not matter.
		assertEquals(3, carolGroups.size());
		assertTrue(carolGroups.containsAll(ids(new String[] {"g1", "g2", "g3"})));

		// 相关树包含有权限资源的上级, 非相关树只含直接有权限的资源
		ResourceTree relative = new ResourceTree(alice, "doc", "read");
		// In the relative tree, d1 keeps both children: d3 is readable, and d2 stays only as the
		// parent of the readable d4, which is why d2 has a single child.
		assertEquals(2, relative.getChild("d1").getChildSize());
		assertEquals(1, relative.getChild("d1").getChild("d2").getChildSize());
		// In this tree, d4 is readable yet absent, because its parent d2 is denied and is not
		// there to hold it.
		ResourceTree direct = new ResourceTree(alice, "doc", null, "read", false);
		assertEquals(1, direct.getChildSize());
		assertEquals(1, direct.getChild("d1").getChildSize());
		assertEquals("d3", direct.getChild("d1").getChild(0).getId());
		// Looking up a denied resource through a user returns null rather than the object.
		assertNull(Resource.getResource(alice, "doc", "d2", "read"));
	}

	@Test
	public void notifyMakesTheNextReadSeeTheChange() {
		User alice = User.getUser("u1");
		assertTrue(alice.isPermitted("doc", "d1", "read"));
		assertTrue(Resource.getIdList(alice, "doc", "read").contains("d1"));
		execute("DELETE FROM UM_USER_ACL WHERE USER_ID = 'u1' AND DOC_ID = 'd1'");
		// The SQL delete alone is not seen, because the cached ACL still grants read until a
		// notify call.
		assertTrue(alice.isPermitted("doc", "d1", "read"));
		// Passing null for both type and id refreshes u1's ACL here, and later passing doc and d1
		// is enough for the single row that is put back.
		User.notifyChangeAcl("u1", null, null);
		assertFalse(alice.isPermitted("doc", "d1", "read"));
		assertFalse(Resource.getIdList(alice, "doc", "read").contains("d1"));
		execute("INSERT INTO UM_USER_ACL VALUES ('u1', 'd1', 'read')");
		User.notifyChangeAcl("u1", "doc", "d1");
		assertTrue(alice.isPermitted("doc", "d1", "read"));

		assertTrue(alice.isPermitted("doc", "d3", "read"));
		// u1 reached d3 through g1 as the parent of g2; notifying g1 alone, without touching u1,
		// is enough to remove that read.
		execute("DELETE FROM UM_GROUP_ACL WHERE GROUP_ID = 'g1'");
		Group.notifyChangeAcl("g1", null, null);
		assertFalse(alice.isPermitted("doc", "d3", "read"));
		execute("INSERT INTO UM_GROUP_ACL VALUES ('g1', 'd3', 'read')");
		Group.notifyChangeAcl("g1", "doc", null);
		assertTrue(alice.isPermitted("doc", "d3", "read"));

		execute("UPDATE UM_USER SET NAME = 'Alicia' WHERE ID = 'u1'");
		User.notifyUpdate("u1");
		assertEquals("Alicia", User.getUser("u1").getName());

		// One notifyChangeGroup refreshes both sides: u1 now lists two groups, and g1's user list
		// includes u1.
		execute("INSERT INTO UM_USER_GROUP VALUES ('g1', 'u1')");
		User.notifyChangeGroup("u1");
		assertEquals(2, User.getUser("u1").getGroupIdList().size());
		assertTrue(Group.getUserIdList("g1").contains("u1"));

		User.notifyDelete("u1");
		// The held reference is marked deleted and no longer grants read on d1.
		assertTrue(alice.isDeleted());
		assertFalse(alice.isPermitted("doc", "d1", "read"));
		// The extra group row and the old name are restored before notifyAdd, so the re-added user
		// loads from the restored rows and regains its read on d1.
		execute("DELETE FROM UM_USER_GROUP WHERE GROUP_ID = 'g1'");
		execute("UPDATE UM_USER SET NAME = 'Alice' WHERE ID = 'u1'");
		User.notifyAdd("u1");
		assertTrue(User.getUser("u1").isPermitted("doc", "d1", "read"));
	}
}
