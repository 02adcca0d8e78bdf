package orbit.base.util;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConstructorUtils;
import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that wrap commons-beanutils reflection and db4o file storage. Every failure is
 * logged and rethrown as a SysException carrying a message key and the names involved.
 */
public class ObjectUtil {
	/**
	 * 日志
	 */
	private static final Logger logger = LoggerFactory.getLogger(ObjectUtil.class);

	/**
	 * bean转map的时候将这个key的值去掉，在用apache的工具会多出来一个class的key
	 */
	private static final String PROPERTY_OF_CLASS_KEY = "class";
	
	/**
	 * 取出集合中的第一个对象
	 * @param obj
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object getFirstValue(Object obj){
		// A null input, an empty List and an empty Object[] all give null. Any other object,
		// including a primitive array such as int[] (which is not an Object[]), is returned whole.
		if(obj == null) return null;
		else if(obj instanceof List){
			List listObj = (List)obj;
			if(listObj.size() > 0){
				return listObj.get(0);
			}
			else{
				return null;
			}
		}
		else if(obj instanceof Object[]){
			Object[] aobj = (Object[])obj;
			if(aobj.length > 0){
				return aobj[0];
			}
			else{
				return null;
			}
		}
		else{
			return obj;
		}
	}
	//</editor-fold>
	
	/**
	 * 将对象转换为double类型
	 * @param obj
	 */
	//<editor-fold defaultstate="collapsed">
	public static double obj2double(Object obj){
		// Null and unrecognised types give 0 instead of failing, so objPlus(null, "2") is 2.0 and
		// Boolean.TRUE counts as 0. Only a String that cannot be parsed, such as "abc", throws.
		double d = 0;
		try{
			if(obj == null){
				d = 0;
			}
			else if(obj instanceof String){
				d = Double.parseDouble((String)obj);
			}
			else if(obj instanceof Double){
				d = ((Double)obj).doubleValue();
			}
			else if(obj instanceof Integer){
				d = ((Integer)obj).doubleValue();
			}
			else if(obj instanceof Float){
				d = ((Float)obj).doubleValue();
			}
			else if(obj instanceof Number){
				d = ((Number)obj).doubleValue();
			}
			else{
				d = 0;
			}
			return d;
		}catch(Exception ex){
			logger.warn("[UTIL]将对象转换为double型失败[{}]", obj);
			// Only parseDouble can throw, so obj is a non-null String here.
			throw new SysException("error.util.obj2double", new String[] { obj.toString() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 相加
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static double objPlus(Object obj1, Object obj2){
		double d1 = obj2double(obj1);
		double d2 = obj2double(obj2);
		return d1 + d2;
	}
	//</editor-fold>
	
	/**
	 * 相减
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static double objSub(Object obj1, Object obj2){
		double d1 = obj2double(obj1);
		double d2 = obj2double(obj2);
		return d1 - d2;
	}
	//</editor-fold>
	
	/**
	 * 相乘
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static double objMulti(Object obj1, Object obj2){
		double d1 = obj2double(obj1);
		double d2 = obj2double(obj2);
		return d1 * d2;
	}
	//</editor-fold>
	
	/**
	 * 相除
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static double objDiv(Object obj1, Object obj2){
		// This is floating-point division, so a zero or null divisor never throws: objDiv("1",
		// null) is Infinity and objDiv(null, null) is NaN.
		double d1 = obj2double(obj1);
		double d2 = obj2double(obj2);
		return d1 / d2;
	}
	//</editor-fold>
	
	/**
	 * 构造实例
	 * @param className
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeConstructor(String className){
		// A null argument array makes ConstructorUtils use the no-argument constructor.
		return invokeConstructor(className, null);
	}
	//</editor-fold>
	
	/**
	 * 构造实例
	 * @param className
	 * @param args 构造参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeConstructor(String className, Object[] args){
		try{
			// Class.forName resolves the name through this class's loader. A SysException from the
			// inner call is caught here too, so it is logged and wrapped a second time.
			return invokeConstructor(Class.forName(className), args);
		}catch(Exception ex){
			logger.error("[UTIL]构造实例时出错[{}]", className, ex);
			throw new SysException("error.util.invokeConstructor",
				new String[] { className }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 构造实例
	 * @param clazz
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeConstructor(Class clazz){
		try{
			return invokeConstructor(clazz, null);
		}catch(Exception ex){
			logger.error("[UTIL]构造实例时出错[{}]", clazz.getName(), ex);
			throw new SysException("error.util.invokeConstructor",
				new String[] { clazz.getName() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 构造实例
	 * @param clazz
	 * @param args 构造参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeConstructor(Class clazz, Object[] args){
		try{
			// ConstructorUtils picks a constructor whose parameter types fit the runtime types of
			// args.
			return ConstructorUtils.invokeConstructor(clazz, args);
		}catch(Exception ex){
			logger.error("[UTIL]构造实例时出错[{}]", clazz.getName(), ex);
			throw new SysException("error.util.invokeConstructor",
				new String[] { clazz.getName() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 执行指定类名的方法
	 * @param className 类名
	 * @param methodName 方法名
	 * @param args 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeMethod(String className, String methodName, Object[] args){
		return invokeMethod(className, null, methodName, args);
	}
	//</editor-fold>
	
	/**
	 * 执行指定类名的方法
	 * @param className 类名
	 * @param cargs 构造函数参数列表
	 * @param methodName 方法名
	 * @param args 方法参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeMethod(String className, Object[] cargs, String methodName, Object[] args){
		// A fresh instance is built for every call and dropped afterwards, so the method cannot
		// depend on earlier state. A constructor failure surfaces as error.util.invokeConstructor,
		// not invokeMethod.
		Object obj = invokeConstructor(className, cargs);
		return invokeMethod(obj, methodName, args);
	}
	//</editor-fold>
	
	/**
	 * 执行指定类的方法
	 * @param clazz 类
	 * @param methodName 方法名
	 * @param args 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeMethod(Class clazz, String methodName, Object[] args){
		return invokeMethod(clazz, null, methodName, args);
	}
	//</editor-fold>
	
	/**
	 * 执行指定类的方法
	 * @param clazz 类
	 * @param cargs 构造函数参数列表
	 * @param methodName 方法名
	 * @param args 方法参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeMethod(Class clazz, Object[] cargs, String methodName, Object[] args){
		Object obj = invokeConstructor(clazz, cargs);
		return invokeMethod(obj, methodName, args);
	}
	//</editor-fold>
	
	/**
	 * 执行指定实体的方法
	 * @param object 实体
	 * @param methodName 方法名
	 * @param args 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeMethod(Object object, String methodName, Object[] args){
		try{
			// InvocationTargetException is unwrapped so the cause is what the invoked method
			// itself threw. Lookup and access failures are kept as they are.
			return MethodUtils.invokeMethod(object, methodName, args);
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]执行[{}]的方法[{}]时出错", object, methodName);
			throw new SysException("error.util.invokeMethod",
				new String[] { object.getClass().getName(), methodName },
				ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]执行[{}]的方法[{}]时出错", object, methodName);
			throw new SysException("error.util.invokeMethod",
				new String[] { object.getClass().getName(), methodName }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 执行指定类的静态方法
	 * @param clazz 类
	 * @param methodName 方法名
	 * @param args 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeStaticMethod(Class clazz, String methodName, Object[] args){
		try{
			return MethodUtils.invokeStaticMethod(clazz, methodName, args);
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]执行[{}]的静态方法[{}]时出错", clazz.getName(), methodName);
			throw new SysException("error.util.invokeMethod",
				new String[] { clazz.getName(), methodName },
				ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]执行[{}]的静态方法[{}]时出错", clazz.getName(), methodName);
			throw new SysException("error.util.invokeMethod",
				new String[] { clazz.getName(), methodName }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 执行指定类的静态方法
	 * @param className 类名
	 * @param methodName 方法名
	 * @param args 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object invokeStaticMethod(String className, String methodName, Object[] args){
		try{
			// Class.forName also initialises the class, so its static initialisers run before the
			// method is called.
			Class clazz = Class.forName(className);
			return invokeStaticMethod(clazz, methodName, args);
		}catch(Exception ex){
			logger.error("[UTIL]执行[{}]的静态方法[{}]时出错", className, methodName);
			throw new SysException("error.util.invokeMethod",
				new String[] { className, methodName }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 设置实例的属性值
	 * @param bean 实例
	 * @param name 属性名
	 * @param value 属性值
	 */
	//<editor-fold defaultstate="collapsed">
	public static void setProperty(Object bean, String name, Object value){
		try{
			// Unlike getProperty, BeanUtils converts the value to the property's type, so a String
			// such as "12" can set an int property.
			BeanUtils.setProperty(bean, name, value);
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]设置[{}]的属性[{}]值[{}]出错", new Object[]{bean, name, value} );
			throw new SysException("error.util.setProperty",
				new String[] { bean.toString(), name, value.toString() },
				ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]设置[{}]的属性[{}]值[{}]出错", new Object[]{bean, name, value});
			throw new SysException("error.util.setProperty",
				new String[] { bean.toString(), name, value.toString() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 设置实例的属性值
	 * @param bean 实例
	 * @param properties 属性值集
	 */
	//<editor-fold defaultstate="collapsed">
	public static void populate(Object bean, Map properties){
		try{
			BeanUtils.populate(bean, properties);
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]设置[{}]的属性集[{}]出错", bean, properties);
			throw new SysException("error.util.populate",
				new String[] { bean.toString(), properties.toString() },
				ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]设置[{}]的属性集[{}]出错", bean, properties);
			throw new SysException("error.util.populate",
				new String[] { bean.toString(), properties.toString() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 得到实例的属性值
	 * @param bean 实例
	 * @param name 属性名
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Object getProperty(Object bean, String name){
		try{
			// PropertyUtils returns the raw value without conversion. The name may use nested or
			// indexed syntax such as "a.b" or "list[0]".
			return PropertyUtils.getProperty(bean, name);
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]获取[{}]的属性[{}]出错", bean, name);
			throw new SysException("error.util.getProperty", ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]获取[{}]的属性[{}]出错", bean, name);
			throw new SysException("error.util.getProperty",
				new String[] { bean.getClass().getName(), name }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 得到实例的属性值集
	 * @param bean
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static Map describe(Object bean){
		try{
			// describe also reports getClass() under "class". Removing it leaves only real bean
			// properties in the map.
			Map map = PropertyUtils.describe(bean);
			map.remove(PROPERTY_OF_CLASS_KEY);
			return map;
		}catch(InvocationTargetException ex){
			logger.error("[UTIL]获取[{}]的属性集出错", bean);
			throw new SysException("error.util.describe",
				new String[] { bean.toString() }, ex.getTargetException());
		}catch(Exception ex){
			logger.error("[UTIL]获取[{}]的属性集出错", bean);
			throw new SysException("error.util.describe",
				new String[] { bean.toString() }, ex);
		}
	}
	//</editor-fold>
	
	/**
	 * 将指定对象实例保存到指定文件
	 * @param obj 对象实例
	 * @param filename 文件名
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized String saveObjectToFile(final Object obj, final String filename){
		// Deleting first leaves exactly one object in the file, which loadObjectFromFile relies
		// on. The returned value is the new box id.
		FileUtil.deleteFile(filename);
		return appendObjectToFile(obj, filename);
	}
	//</editor-fold>
	
	/**
	 * 将指定对象实例追加保存到指定文件
	 * @param obj 对象实例
	 * @param filename 文件名
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized String appendObjectToFile(final Object obj, final String filename){
		ObjectContainer oc = null;
		ObjectBox box = null;
		try{
			// Each call opens and closes the file itself. Because all file methods here are static
			// synchronized, only one of them touches a file at a time in this JVM.
			oc = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), filename);
			box = new ObjectBox(obj);
			oc.store(box);
			oc.commit();
			return box.getId();
		}catch(Exception ex){
			logger.error("[UTIL]保存对象实例[{}]到文件[{}]出错", obj, filename);
			throw new SysException("error.util.saveObjectToFile", ex);
		}finally{
			// Runs on success and on failure alike. Closing only when still open avoids closing
			// twice.
			if(oc != null && !oc.ext().isClosed())oc.close();
		}
	}
	//</editor-fold>
	
	/**
	 * 从指定文件取出对象并返回(注：文件中只允许存放一个对象)
	 * @param filename 文件名
	 * @return 对象
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized Object loadObjectFromFile(final String filename){
		ObjectContainer oc = null;
		ObjectBox box = null;
		try{
			oc = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), filename);
			box = new ObjectBox();
			// A box with both fields null constrains nothing in db4o query-by-example, so this
			// matches every stored box. Only the first one is returned.
			ObjectSet resultSet = oc.queryByExample(box);
			if(resultSet.size() == 0){
				return null;
			}
			return ((ObjectBox)resultSet.get(0)).getObj();
		}catch(Exception ex){
			logger.error("[UTIL]从文件[{}]取出对象实例出错", filename);
			throw new SysException("error.util.loadObjectFromFile", ex);
		}finally{
			if(oc != null && !oc.ext().isClosed())oc.close();
		}

	}
	//</editor-fold>
	
	/**
	 * 从指定文件中取出ID与本参数吻合的对象实例(注：文件中允许存放多个对象)
	 * @param id id
	 * @param filename 文件名
	 * @return 对象
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized Object loadObjectFromFileById(final String id, final String filename){
		ObjectContainer oc = null;
		ObjectBox box = null;
		try{
			oc = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), filename);
			// Only the id is set, so the match is on id alone. If several boxes share the id, the
			// first is returned.
			box = new ObjectBox();box.setId(id);
			ObjectSet resultSet = oc.queryByExample(box);
			if(resultSet.size() == 0){
				return null;
			}
			return ((ObjectBox)resultSet.get(0)).getObj();
		}catch(Exception ex){
			logger.error("[UTIL]从文件[{}]取出id为[{}]的对象实例出错", filename, id);
			throw new SysException("error.util.loadObjectFromFile", ex);
		}finally{
			if(oc != null && !oc.ext().isClosed())oc.close();
		}

	}
	//</editor-fold>
	
	/**
	 * 从指定文件中检索信息匹配的对象实例
	 * @param example
	 * @param filename
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized Object loadObjectFromFileByExample(final Object example, final String filename){
		ObjectContainer oc = null;
		try{
			oc = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), filename);
			// Non-null fields of the example are the match constraints. Only the first hit is
			// returned.
			ObjectSet resultSet = oc.queryByExample(example);
			if(resultSet.size() == 0){
				return null;
			}
			return resultSet.get(0);
		}catch(Exception ex){
			logger.error("[UTIL]从文件[{}]取出对象实例出错", filename);
			throw new SysException("error.util.loadObjectFromFile", ex);
		}finally{
			if(oc != null && !oc.ext().isClosed())oc.close();
		}

	}
	//</editor-fold>
	
	/**
	 * 内部箱子类
	 */
	//<editor-fold defaultstate="collapsed">
	private static class ObjectBox{
		private Object obj;
		private String id;
		
		/**
		 * Used as a query template: leaving both fields null matches any box.
		 */
		private ObjectBox(){
			
		}
		
		private ObjectBox(final Object obj){
			this.id = ID.next();
			this.obj = obj;
		}
		
		private Object getObj(){
			return obj;
		}
		
		private String getId(){
			return id;
		}
		
		private void setId(final String id){
			this.id = id;
		}
	}
	//</editor-fold>
}
//End
