/*
 * Walks through typical calls. It registers the default data-source config, takes a DB handle, and
 * creates and fills a PERSON table with bound parameters. It reads the table back, checks each age
 * with the IsPlusInt validator and adds the total age to the row count with the Plus command. The
 * finally block releases all DB handles and then all data sources, even if a statement fails.
 */
package orbit.base.example;

import java.util.HashMap;
import java.util.Map;

import orbit.base.command.CommandManager;
import orbit.base.db.DB;
import orbit.base.db.DBHelper;
import orbit.base.db.DataSourceManager;
import orbit.base.db.RecordSet;
import orbit.base.db.SqlParameter;
import orbit.base.validator.Validator;
import orbit.base.validator.ValidatorManager;

/**
 * 调用方示例: 载入 DataSource.xml, 建表, 插入并读出数据, 用校验器检查数据, 执行命令
 */
public class Example {

	public static void main(String[] args) {
		DataSourceManager.addDefaultConfig();
		DB db = DBHelper.getDBInstance();
		try {
			db.execute("CREATE TABLE PERSON (ID INT PRIMARY KEY, NAME VARCHAR(20), AGE INT)");
			String[][] persons = {{"1", "张三", "30"}, {"2", "李四", "25"}};
			for (int i = 0; i < persons.length; i++) {
				SqlParameter sp = new SqlParameter();
				// Values are parsed from strings so the INT columns are bound as integers.
				sp.add(Integer.parseInt(persons[i][0]));
				sp.add(persons[i][1]);
				sp.add(Integer.parseInt(persons[i][2]));
				db.execute("INSERT INTO PERSON (ID, NAME, AGE) VALUES (?, ?, ?)", sp);
			}

			RecordSet rs = db.executeQuery("SELECT ID, NAME, AGE FROM PERSON ORDER BY ID");
			Validator isPlusInt = ValidatorManager.getValidator("IsPlusInt");
			int iTotalAge = 0;
			while (rs.moveNext()) {
				System.out.println("row: " + rs.getInt("ID") + " " + rs.getString("NAME") + " age " + rs.getInt("AGE")
						+ ", IsPlusInt(age) = " + isPlusInt.validate(rs.getString("AGE")));
				iTotalAge += rs.getInt("AGE");
			}

			Map para = new HashMap();
			para.put("addend1", new Double(iTotalAge));
			// With ages 30 and 25 and two rows, Plus receives 55.0 and 2.0.
			para.put("addend2", new Double(rs.getRowCount()));
			System.out.println("Plus(total age, rows) = " + CommandManager.getCommand("Plus", para).execute());
		} finally {
			// Handles are released before the data sources they use.
			DBHelper.releaseAll();
			DataSourceManager.releaseAll();
		}
	}
}
