/*
 * Keeps a static registry from validator name to its configuration and builds new Validator
 * instances from it. An entry is either a ValidatorConfig naming a concrete class or a
 * VirtualValidatorConfig holding an expression. The registry is filled on class load with the
 * classes of orbit.base.validator.validators, then by scanning further packages or reading XML.
 * The first registration of a name wins, and later ones are logged and skipped. getValidator turns
 * a name, optionally written as name(arg1,arg2), into a fresh instance with its properties set
 * from the arguments.
 */
package orbit.base.validator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;
import orbit.base.util.ClassUtil;
import orbit.base.util.ObjectUtil;
import orbit.base.util.StringUtil;
import orbit.base.util.XMLUtil;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 此类为校验器管理类
 *
 */
public class ValidatorManager
{

    private static final Logger logger = LoggerFactory.getLogger(ValidatorManager.class);
    public static final String DEFAULT_CONFIG_FILE = "Validator.xml";

    // 匹配“校验器名称(参数)”形式的表达式，分组依次为：名称、参数、其后剩余部分
    private static final REProgram reBracketPara = new RECompiler()
            .compile("([^ \\t\\[\\]\\(\\)\\,]+)\\(([^\\(\\)]*)\\)[ \\t]*(.*)");
    // 括号及逗号前的空白
    private static final REProgram reSpaceBefore = new RECompiler().compile("([ \\t]+)[\\(\\)\\[\\]\\,]");
    // 左括号及逗号后的空白
    private static final REProgram reSpaceAfter = new RECompiler().compile("[\\(\\[\\,]([ \\t]+)");


    /** 校验器配置 */
    private static Map validatorConfigs = new HashMap();


    // 默认初始化
    static
    {
        // Static initializers run in textual order, so this block runs after the regex programs
        // and validatorConfigs exist. A failure is only printed, which can leave the registry
        // empty or partly filled.
        try
        {
            init();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }


    public static void init()
    {
        // Clearing first makes init a full reset, so anything added earlier through addConfig or
        // autoConfig is dropped.
        clear();//清除配置
        // 取得ORBIT所有系统级校验器
        autoConfig( "orbit.base.validator.validators" );
    }


    /** 清除所有配置 */
    public static void clear()
    {
        validatorConfigs.clear();
    }


    /**
     * 从包中自动查找校验器的配置<BR>
     * 已存在同名配置时忽略后面的配置
     *
     * @param packageName 包名称
     */
    public static void autoConfig(String packageName)
    {
        Class validatorClass = orbit.base.validator.Validator.class;
        // A null list leaves the registry unchanged. Each class is keyed by its simple class name,
        // so two same-named classes in different packages collide and only the first is kept.
        List classList = ClassUtil.getPackageSubClassList( packageName, validatorClass.getName() );
        if ( classList == null )
        {
            return;
        }

        //配置类，配置的类必须有无参数的构造函数
        for ( int i = 0; i < classList.size(); i ++ )
        {
            ValidatorConfig vc = new ValidatorConfig( (Class) classList.get( i ) );
            if ( validatorConfigs.containsKey( vc.name ) )//不覆盖同名配置
            {
                logger.warn("[VALD]已存在validator[{}]的配置，忽略此配置",vc.name);
            }
            else
            {
                validatorConfigs.put( vc.name, vc );
            }
        } // of for
    }


   /**
    * 从指定的配置文件获得校验器配置
    * 所有动作为：读取配置文件->解析->配置塞入内部类
    */
    public static void addConfig(String filename)
    {
        addConfig( XMLUtil.parseXML( filename ).getDocumentElement() );
    }

    /**
     * 从默认的配置文件获得校验器配置
     */
    public static void addDefaultConfig()
    {
        Document doc = null;
        InputStream in = null;
        try
        {
            // 加载系统配置文件作为XML文档对象
            in = ValidatorManager.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE);
            // A Validator.xml missing from the classpath is not an error; nothing is added.
            if(in==null)
                return;

            doc = XMLUtil.parseXML(in);

            // 获得配置文件的根元素
            addConfig( doc.getDocumentElement() );
        }
        finally
        {
            // The stream is closed even when parsing or registration throws, and a close failure
            // is only logged.
            if(in!=null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    logger.warn("[VALD]关闭校验器配置文件出错",e);
                }
            }
        }
    }

    public static void addConfig(Element element)
    {
        if ( element == null )
            return;

        logger.debug("[VALD]解析校验器配置");

        // 取得属性中所有的auto-config并进行配置
        NodeList nodeList = element.getElementsByTagName( "auto-config" );
        // getElementsByTagName matches at any depth. Packages are scanned first, then virtual
        // validators, then concrete ones. With first-wins registration, an auto-configured class
        // therefore beats a same-named virtual-validator, which beats a same-named validator
        // element.
        for ( int i = 0; i < nodeList.getLength(); i ++ )
        {
            Element elementTemp = (Element) nodeList.item( i );
            String strPackageName = elementTemp.getAttribute( "package" );
            autoConfig( strPackageName );
        }
        // 取得属性中所有的virtual-validator
        nodeList = element.getElementsByTagName( "virtual-validator" );
        for ( int i = 0; i < nodeList.getLength(); i ++ )
        {
            Element elementTemp = (Element) nodeList.item( i );
            VirtualValidatorConfig virtualValidatorConfig = new VirtualValidatorConfig( elementTemp );
            if ( validatorConfigs.containsKey( virtualValidatorConfig.name ) )//不覆盖同名配置
            {
                logger.warn("[VALD]已存在validator[{}]的配置，忽略此配置",virtualValidatorConfig.name);
            }
            else
            {
                validatorConfigs.put( virtualValidatorConfig.name, virtualValidatorConfig );
            }
        }
        // 取得属性中所有的validator
        nodeList = element.getElementsByTagName( "validator" );
        for ( int i = 0; i < nodeList.getLength(); i ++ )
        {
            Element elementTemp = (Element) nodeList.item( i );
            ValidatorConfig validatorConfig = new ValidatorConfig( elementTemp );
            if ( validatorConfigs.containsKey( validatorConfig.name ) )//不覆盖同名配置
            {
                logger.warn("[VALD]已存在validator[{}]的配置，忽略此配置",validatorConfig.name);
            }
            else
            {
                validatorConfigs.put( validatorConfig.name, validatorConfig );
            }
        }
    }

    public static Validator createValidator( String exp )
    {
        return createValidator( exp, null );
    }

    public static Validator createValidator( String exp, Map paraMap )
    {
        // The expression is used directly, bypassing the registry. No name is set, so getName
        // falls back to the class name.
        return new VirtualValidator( exp, paraMap );
    }

    /**
     * 取得校验器
     *
     * @param name 校验器的名称，请参见校验器相关配置文件
     * @param paraMap 校验器的参数 此参数可以为null
     * @return 取得的校验器
     */
    public static Validator getValidator( String name, Map paraMap )
    {
        // Each call builds a new instance, so state such as the result of the last validate is
        // never shared between callers. An unknown name throws SysException.
        name = name.trim();
        Object conf = validatorConfigs.get( name );
        if ( conf == null )
            throw new SysException( "error.validator.notValidatorConfig", new String[] { name } );

        Validator validator = null;
        // 如果是虚拟校验器
        if (conf instanceof VirtualValidatorConfig )
        {
            VirtualValidatorConfig vvc = (VirtualValidatorConfig) conf;
            //构造一个校验器实例
            validator = new VirtualValidator( vvc.expression, transferParaMap(vvc, paraMap ) );
            // 取得虚拟校验器的描述
            validator.setDescription( vvc.description );
        }
        else
        {
            ValidatorConfig vc = (ValidatorConfig) conf;
            //构造一个校验器实例
            validator = (Validator) ObjectUtil.invokeConstructor( vc.type );
            // 为此校验器设置参数
            if ( paraMap != null )
                ObjectUtil.populate( validator, paraMap );
            // 取得校验器的描述
            validator.setDescription( vc.description );
        }

        // The registered name replaces the class-derived default, so resource keys follow the
        // registered name.
        validator.setName( name );
        return validator;
    }


    /**
     * 取得校验器
     *
     * @param name 校验器的名称，可带括号形式的参数，请参见校验器相关配置文件
     * @return 取得的校验器
     */
    public static Validator getValidator( String name )
    {
        // Blanks around brackets and commas are removed first, so Range ( 1 , 5 ) becomes
        // Range(1,5). Any text left after the closing parenthesis makes the expression invalid.
        name = name.trim();
        // 如果带括号，则有可能是校验器方法
        name = deleteBracketSpace( name );
        // 取得括号中的字符串
        RE re = new RE( reBracketPara );
        if ( re.match( name ) )
        {
            // 检查其后是否有无法匹配的部分
            if ( ! ( re.getParen( 3 ).trim().equals( "" ) ) )
                throw new SysException( "error.validator.notValidatorConfig", new String[] { name } );

            // 取得校验器的名称与参数
            String strValidatorName = re.getParen( 1 );
            // A parameterless instance is built first only to read the parameter names in order.
            // Empty parentheses return a fresh parameterless instance.
            Validator v = getValidator( strValidatorName, null );
            String strPara = re.getParen( 2 );
            if ( strPara == null || strPara.equals( "" ) )
                return getValidator( strValidatorName, null );
            // Blanks still inside the arguments, as in Range(1 0,5), are rejected.
            if ( strPara.indexOf( ' ' ) >= 0 || strPara.indexOf( '\t' ) >= 0 )
                throw new SysException( "error.validator.expression", new String[] { name } );

            // Arguments bind by position. If getParaNameList returns min then max, Range(1,5)
            // yields min=1 and max=5 as strings. A count mismatch, or a validator with no
            // parameter names, throws SysException.
            String[] strParas = StringUtil.split( strPara, "," );
            Map paraMap = new HashMap();
            List paraNameList = v.getParaNameList();
            if(paraNameList==null||paraNameList.size()!=strParas.length)
                throw new SysException( "error.validator.expression", new String[] { name } );

            // 根据校验器的属性顺序存储参数
            for ( int i = 0; i < strParas.length; i ++ )
            {
                paraMap.put( paraNameList.get( i ), strParas[i] );
            }

            if ( paraMap.size() > 0 )
                return getValidator( strValidatorName, paraMap );
            return v;
        }
        // Without parentheses, the whole trimmed text with its bracket blanks removed is looked up
        // as a plain name.
        return getValidator( name, null );
    }

    // 将所有的校验属性转换为内型的map
    private static Map transferParaMap(VirtualValidatorConfig vvc, Map paras)
    {
        // Each inner validator name gets its own parameter map, and a null paras gives an empty
        // result. If virtual parameter len maps to Length's parameter max, then {len=5} gives
        // {Length={max=5}} plus an empty map for every other inner validator. Keys without a
        // mapping are ignored, and one key may feed several inner parameters.
        Map result = new HashMap();
        if ( paras == null )
            return result;

        // 对每个校验器名称构造参数
        List vnl = vvc.getValidatorNameList();
        for ( int i = 0; i < vnl.size(); i ++ )
        {
            Map paraMap = new HashMap();
            result.put( vnl.get( i ), paraMap );
        }

        // 给各参数赋值
        Iterator it = paras.keySet().iterator();
        while ( it.hasNext() )
        {
            // 取得需要赋值的参数
            String strKey = (String) it.next();
            Object objValue = paras.get( strKey );

            Collection pmc = vvc.getParaMappingCollection( strKey );
            if ( pmc == null || pmc.size() <= 0 )
                continue;

            Iterator iter = pmc.iterator();
            while ( iter.hasNext() )
            {
                // pm->结构为：校验器名称，校验器参数名
                VirtualValidatorConfig.ParaMapping pm = (VirtualValidatorConfig.ParaMapping) iter.next();

                // 设置参数的值，其中pm.validatorName为，校验器的名称
                Map paraMap = (Map) result.get( pm.validatorName );
                // 给参数赋值，其中pm.paraName为参数名称
                paraMap.put( pm.paraName, objValue );
            }
        }

        return result;
    }

    /** 取得可用的所有校验器的名称 */
    public static List getValidatorNameList()
    {
        // A copy is returned, so callers can change it without touching the registry. Its order
        // follows the HashMap and is not fixed.
        List nameList = new ArrayList();
        nameList.addAll( validatorConfigs.keySet() );
        return nameList;
    }

    /**
     * 将字符串中所有方法中无意义的空白去掉
     *
     * @param str 校验器值串
     * @return 去空白后的校验器串
     */
    public static String deleteBracketSpace(String str)
    {
        if ( str == null || str.equals( "" ) )
            return str;
        // Each pass removes the whitespace run of the first match and rescans until no match is
        // left. Blanks before ( ) [ ] , are removed first, then blanks after ( [ and commas.
        // Blanks after ) or ] are kept.
        RE re = null;
        re = new RE( reSpaceBefore );
        while ( re.match( str ) )
        {
            str = StringUtil.overlay( str, re.getParenStart( 1 ), re.getParenEnd( 1 ), "" );
        }

        re = new RE( reSpaceAfter );
        while ( re.match( str ) )
        {
            str = StringUtil.overlay( str, re.getParenStart( 1 ), re.getParenEnd( 1 ), "" );
        }
        return str;
    }
}
