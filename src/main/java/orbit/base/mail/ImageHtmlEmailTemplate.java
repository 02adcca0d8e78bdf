/*
 * Works like the plain HTML template mailer but extends ImageHtmlEmail, so images referenced in
 * the HTML body can be embedded. The constructor reads title.txt and content.html, which are
 * required, and content.txt, which is optional. Files are read without an encoding argument. It
 * then points the image resolver at the template directory. send fills ${key} placeholders from a
 * map and sends the mail.
 */
package orbit.base.mail;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

import orbit.base.exception.SysException;
import orbit.base.util.FileUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.ImageHtmlEmail;
import org.apache.commons.mail.resolver.DataSourceUrlResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用模板发送带图片的HTML邮件
 */
 
public class ImageHtmlEmailTemplate extends ImageHtmlEmail {
	static final Logger logger = LoggerFactory.getLogger(ImageHtmlEmailTemplate.class);
	
	public static final String TF_TEXT = "content.txt";
	
	public static final String TF_HTML = "content.html";
	
	public static final String TF_TITLE = "title.txt";
	
	private String templateTitle = null;
	
	private String templateHtml = null;

	private String templateText = null;

    /**
     * 构造函数
     */
	public ImageHtmlEmailTemplate(String templateDir) {
		// The trailing slash makes the file paths below valid, and it also makes the resolver's
		// base URL a directory, so relative image paths resolve inside it.
		if(!templateDir.endsWith("/")) templateDir += "/";
		
		// A missing required template is logged with its full path and reported as SysException
		// "error.mail.template".
		if(!FileUtil.exists(templateDir+TF_TITLE)) {
			logger.error("[MSG ]邮件模板错误,模板文件[{}]不存在", templateDir+TF_TITLE);
			throw new SysException("error.mail.template");
		}
		
		templateTitle = FileUtil.readFile(templateDir+TF_TITLE);
		
		if(!FileUtil.exists(templateDir+TF_HTML)) {
			logger.error("[MSG ]邮件模板错误,模板文件[{}]不存在", templateDir+TF_HTML);
			throw new SysException("error.mail.template");
		}
		
		templateHtml = FileUtil.readFile(templateDir+TF_HTML);
		
		// Without content.txt, only the HTML part is set on send.
		if(FileUtil.exists(templateDir+TF_TEXT)) 
			templateText = FileUtil.readFile(templateDir+TF_TEXT);
		
		try {
			// The base URL for image lookup is built from the template directory, so an image such
			// as "logo.png" in content.html is read from that same directory. A
			// MalformedURLException becomes a SysException with the cause attached.
			DataSourceUrlResolver dsr = new DataSourceUrlResolver(new File(templateDir).toURI().toURL());
			this.setDataSourceResolver(dsr);
		} catch (MalformedURLException e) {
			logger.error("[MSG ]邮件模板错误,模板路径[{}]", templateDir, e);
	    	throw new SysException("error.mail.template", e);
		}
	}
	
	/**
	 * 发送邮件
	 * @return String
	 */
	public String send(Map para) {
		try {
			// The arrays hold one slot per map entry, filled in iteration order; each key K is
			// searched for as "${K}", and both key and value must be Strings.
			String[] astrSearch = new String[para.size()];
			String[] astrReplacement = new String[para.size()];
			int index = 0;
			for(Iterator iter = para.keySet().iterator(); iter.hasNext(); ) {
				Object objKey = iter.next();
				astrSearch[index] = "${"+(String)objKey+"}";
				astrReplacement[index] = (String)para.get(objKey);
				index ++;
			}
			String strTitle = StringUtils.replaceEach(templateTitle, astrSearch, astrReplacement);
			String strHtml = StringUtils.replaceEach(templateHtml, astrSearch, astrReplacement);
			String strText = null;
			// The text template is only filled when content.txt existed at construction.
			if(templateText != null) strText = StringUtils.replaceEach(templateText, astrSearch, astrReplacement);
			this.setSubject(strTitle);
			this.setHtmlMsg(strHtml);
			if(strText != null) this.setTextMsg(strText);
			// Returns the message id; a send failure is logged and rethrown as a SysException.
			return super.send();
		} catch (EmailException e) {
			logger.error("[MSG ]邮件发送错误", e);
	    	throw new SysException("error.mail.sned", e);
		}
	}
}
