/*
 * Sends templated mail to an in-process GreenMail SMTP server and inspects the messages it
 * receives. Each sending test builds a template from the mail resource folder, points it at the
 * server through setUp, sends it with the map from para, and then reads back the received
 * MimeMessages. A third test expects error.mail.template when the template path does not exist.
 */
package orbit.base.mail;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import orbit.base.exception.SysException;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTest {

	/**
	 * Port 0 lets GreenMail pick a free port for each test, so setUp reads the real port back from
	 * getSmtp() rather than using a constant.
	 */
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	/**
	 * Resolved through the classpath, so the templates must sit in a mail folder among the test
	 * resources; getPath turns that into a file-system path that both template constructors
	 * accept.
	 */
	private static final String DIR = MailTest.class.getResource("/mail/").getPath();

	/**
	 * Both template types are commons-email Email objects, so one helper can aim either of them at
	 * the rule's server.
	 */
	private void setUp(org.apache.commons.mail.Email email) throws Exception {
		email.setHostName("127.0.0.1");
		email.setSmtpPort(greenMail.getSmtp().getPort());
		email.setFrom("from@localhost");
		email.addTo("to@localhost");
		email.setCharset("UTF-8");
	}

	/**
	 * The single key name fills the subject placeholder, as the subject assertion shows.
	 */
	private static Map para() {
		Map para = new HashMap();
		para.put("name", "张三");
		return para;
	}

	@Test
	public void htmlTemplateFillsPlaceholders() throws Exception {
		HtmlEmailTemplate email = new HtmlEmailTemplate(DIR, "UTF-8");
		setUp(email);
		email.send(para());
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("欢迎 张三", received[0].getSubject());
		String body = GreenMailUtil.getBody(received[0]);
		// Finding both MIME types in one body shows the HTML template also sent a plain-text
		// alternative.
		assertTrue(body.contains("text/html"));
		assertTrue(body.contains("text/plain"));
	}

	@Test
	public void imageTemplateEmbedsTheImage() throws Exception {
		ImageHtmlEmailTemplate email = new ImageHtmlEmailTemplate(DIR);
		setUp(email);
		email.send(para());
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body.contains("image/png"));
		assertTrue(body.contains("Content-ID:"));
		assertTrue(body.contains("\"cid:"));
		// The image reference must be rewritten to a cid: link that points at the embedded part,
		// so the file name no longer closes the img tag.
		assertFalse(body.contains("logo.png\"/>"));
	}

	@Test
	public void missingTemplateFile() {
		try {
			new HtmlEmailTemplate(DIR + "nothing");
			fail();
		} catch (SysException e) {
			assertEquals("error.mail.template", e.getCode());
		}
	}
}
