/*
 * Builds one composite validator from a logic expression that combines named validators with
 * and/or, optional inline argument lists and brackets. The constructor runs three steps in a fixed
 * order. First, bracket spaces are removed. Second, parseExp strips each argument list, renames
 * the call to name[n] and stores its arguments in the shared parameter map. Third, createValidator
 * collapses innermost bracket groups into placeholder validators, and createSimpleValidator chains
 * the remaining flat words. Validation, messages and parameter names all delegate to the resulting
 * validator.
 */
package orbit.base.validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;
import orbit.base.util.ResourceUtil;
import orbit.base.util.StringUtil;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;

/**
 * 逻辑表达式
 */
public class VirtualValidator extends Validator {

  /** 符号对表达式的正则表达式 */
  private static final REProgram reBracket = new RECompiler().compile("\\(([^\\(\\)]*)\\)");

  /** 验证器名称的表达式 */
  private static final REProgram reName = new RECompiler().compile("^([_a-zA-Z].*?)[ \\t]*(\\[[ \\t]*\\d*[ \\t]*\\])?$");

  /** 验证器前缀 */
  private static final String VALIDATOR_PREFIX = "VALIDATOR_PREFIX_";

  /** 单个验证器的正则表达式 */
  private static final REProgram reBracketPara = new RECompiler().compile("([^ \\t\\[\\]\\(\\)\\,]+)(\\(([^\\(\\)]*)\\))");

  /**
   * 验证器
   * <P>
   */
  private Validator validator = null;

  /**
   * 逻辑表达式
   * <P>
   */
  private String expression = null;

  /**
   * 构造方法
   * <P>
   * 
   * @param expression 表达式
   */
  public VirtualValidator(String expression) {
    // Passes no map; the two-argument constructor then substitutes an empty one.
    this(expression, null);
  }

  /**
   * 构造方法
   * <P>
   * 
   * @param expression 表达式
   * @param paras 参数
   */
  public VirtualValidator(String expression, Map paras) {
    // 保存参数
    if (paras == null) {
      // parseExp writes into this map, so it must exist and be mutable; a map passed by the caller
      // is filled in place.
      paras = new HashMap();
    }

    // 保存表达式
    this.expression = ValidatorManager.deleteBracketSpace(expression);

    // 解析表达式
    String strExp = VirtualValidator.parseExp(this.expression, paras);

    // parseExp must run first, because any argument list still present would be taken as a bracket
    // group.
    validator = VirtualValidator.createValidator(strExp, paras);
  }

  /**
   * 解析原始的验证表达式，提取参数
   * <P>
   * 
   * @param exp 原始的表达式
   * @param paras 参数
   * @return 处理后的表达式
   */
  public static String parseExp(String exp, Map paras) {
    RE re = new RE(reBracketPara);
    int iStart = 0;
    int iCount = 0;

    // Each match is a name directly followed by a bracket pair with no inner bracket; scanning
    // resumes at iStart so rewritten text is not scanned again.
    while (re.match(exp, iStart)) {
      iStart = re.getParenEnd(0);

      String strValidatorName = re.getParen(1);

      // and/or followed by a bracket is a grouping, not a call, so it is left as is and scanning
      // continues past it.
      if (!strValidatorName.equalsIgnoreCase("and") && !strValidatorName.equalsIgnoreCase("or")) {

        // Fetched without parameters only to learn its parameter names.
        Validator v = ValidatorManager.getValidator(strValidatorName, null);

        // 新生成的验证器的名称
        String strValidatorNewName = new StringBuffer(strValidatorName).append("[").append(iCount++).append("]")
            .toString();

        // 原始的表达式
        String strParaString = re.getParen(2);

        // 表达式对应的验证器的参数字符串
        String strPara = re.getParen(3);

        // An empty list such as isInt() adds nothing to paras but is still renamed and loses its
        // brackets.
        if ((strPara != null) && !strPara.equals("")) {
          // 检查参数是否有空格和TAB键
          if ((strPara.indexOf(' ') >= 0) || (strPara.indexOf('\t') >= 0)) {
            throw new SysException("error.validator.expression", new String[] { strParaString });
          }

          String[] strParas = StringUtil.split(strPara, ",");

          Map paraMap = new HashMap();
          List paraNameList = v.getParaNameList();

          // Arguments are positional and their count must match exactly, e.g. isBetweenTime(a,b)
          // binds startTime=a and endTime=b.
          if (paraNameList.size() != strParas.length) {
            throw new SysException("error.validator.expression", new String[] { strParaString });
          }

          for (int i = 0; i < strParas.length; i++) {
            paraMap.put(paraNameList.get(i), strParas[i]);
          }

          if (paraMap.size() > 0) {
            // Keyed by the renamed word, so two calls to the same validator keep separate
            // arguments and createSimpleValidator finds them with paras.get(word).
            paras.put(strValidatorNewName, paraMap);
          }
        }

        // 删除参数
        exp = StringUtil.overlay(exp, re.getParenStart(2), re.getParenEnd(2), "");

        // 修改验证器的名称
        exp = StringUtil.overlay(exp, re.getParenStart(1), re.getParenEnd(1), strValidatorNewName);

        // The argument list is removed before renaming because it lies after the name, so the
        // name's offsets stay valid; iStart then shifts by the length change, e.g. isMatch(a) at
        // 0..10 becomes isMatch[0], giving 10 + 10 - 7 - 3 = 10.
        iStart = iStart + strValidatorNewName.length() - strValidatorName.length() - strParaString.length();
      }
    }

    return exp;
  }

  /**
   * 创建合成验证器
   * <P>
   * 
   * @param validatorExp 表达式
   * @param paras 参数
   * @return 生成的逻辑与或者逻辑或的组合验证器
   */
  public static Validator createValidator(String validatorExp, Map paras) {
    // Maps each placeholder name to the validator built for its collapsed group.
    Map mapValidator = new HashMap();
    int iValidatorNum = 0;
    RE re = new RE(reBracket);

    String strExp = validatorExp;

    // reBracket only matches a pair with no bracket inside, so groups collapse innermost first
    // until none remain.
    while (re.match(strExp)) {
      String strSubExp = re.getParen(1);

      Validator simpleValidator = createSimpleValidator(strSubExp, paras, mapValidator);

      String strSimpleValidatorName = new StringBuffer(VALIDATOR_PREFIX).append(iValidatorNum++).toString();

      mapValidator.put(strSimpleValidatorName, simpleValidator);

      // Spaces keep the placeholder a separate word, e.g. a or(b and c) becomes a or
      // VALIDATOR_PREFIX_0 followed by a space.
      strExp = StringUtil.overlay(strExp, re.getParenStart(0), re.getParenEnd(0), new StringBuffer(" ").append(
          strSimpleValidatorName).append(" ").toString());
    }

    return VirtualValidator.createSimpleValidator(strExp, paras, mapValidator);
  }

  /**
   * 创建合成验证器
   * <P>
   * 
   * @param validatorExp 表达式
   * @param paras 参数
   * @return 生成的逻辑与或者逻辑或的组合验证器
   */
  public static Validator createSimpleValidator(String validatorExp, Map paras, Map validatorMap) {
    // A bracket left here means the brackets were unbalanced.
    if ((validatorExp == null) || (validatorExp.trim().length() == 0) || (validatorExp.indexOf(')') >= 0)
        || (validatorExp.indexOf('(') >= 0)) {
      throw new SysException("error.validator.expression", new String[] { validatorExp });
    }

    // 将表达式拆解成单个单词
    String[] words = StringUtil.split(validatorExp);

    // 检查单词数量，必须为奇数
    if (words.length % 2 == 0) {
      // n operands need n-1 operators, so a valid word count is odd: a and b has 3 words, a and
      // has 2 and is rejected.
      throw new SysException("error.validator.expression", new String[] { validatorExp });
    }

    Validator validator = null;
    String strLastLogic = null;

    // 遍历每个单词
    for (int i = 0; i < words.length; i++) {
      // 如果序号为偶数，则是验证器或者括号
      if (i % 2 == 0) {
        // Placeholders from createValidator are resolved before treating the word as a validator
        // name.
        Validator v = (Validator) validatorMap.get(words[i]);

        if (v == null) {
          // 检查验证器的名称是否正确
          RE re = new RE(reName);

          // The name must start with a letter or underscore; a trailing [n] is dropped for lookup,
          // e.g. isMatch[0] gives isMatch.
          if (!re.match(words[i])) {
            throw new SysException("error.validator.expression", new String[] { validatorExp });
          }

          String strName = re.getParen(1);

          // 通过验证器管理器获得验证器实例
          if (paras == null) {
            v = ValidatorManager.getValidator(strName, null);
          } else {
            // Parameters are looked up by the full word, suffix included, as parseExp stored them.
            v = ValidatorManager.getValidator(strName, (Map) paras.get(words[i]));
          }
        }

        // No precedence: a or b and c is combined as (a or b) and c.
        if (strLastLogic == null) {
          validator = v;
        } else if (strLastLogic.equalsIgnoreCase("and")) {
          validator = validator.and(v);
        } else if (strLastLogic.equalsIgnoreCase("or")) {
          validator = validator.or(v);
        }
      } else {
        // 如果序号为奇数，则是不区分大小写的and或者or
        strLastLogic = words[i];

        if (!strLastLogic.equalsIgnoreCase("and") && !strLastLogic.equalsIgnoreCase("or")) {
          throw new SysException("error.validator.expression", new String[] { validatorExp });
        }
      }
    }

    return validator;
  }

  /**
   * 校验方法
   * <P>
   * 
   * @param value 待校验的对象
   * @return 如果通过验证，返回true；否则false
   */
  public boolean validate(Object value) {
    return validator.validate(value);
  }

  /**
   * 获得非法信息
   * <P>
   * 
   * @return 非法信息
   */
  public String getInvalidMsg(String itemName, Object value) {
    // Without its own name the composite reports the combined validator's message; with one, an
    // existing resource under validator.<name>.invalid selects the base class's handling,
    // otherwise the combined message is used.
    if (name == null) {
      return validator.getInvalidMsg(itemName, value);
    } else {
      String strMsgkey = new StringBuffer("validator.").append(getName()).append(".invalid").toString();
      String strMsg = ResourceUtil.getMessage(strMsgkey);

      if (strMsg == null) {
        return validator.getInvalidMsg(itemName, value);
      } else {
        return super.getInvalidMsg(itemName, value);
      }
    }
  }

  /**
   * 获得逻辑表达式
   * <P>
   * 
   * @return 逻辑表达式
   */
  public String getExpression() {
    // Holds the expression after bracket-space removal but before argument extraction and
    // renaming.
    return expression;
  }

  /**
   * 获得所有需要的参数的name的Collection
   * <P>
   */
  public List getParaNameList() {
    return validator.getParaNameList();
  }
}
