/*
 * Detects MIME types with one Apache Tika MimeTypes registry loaded once from the
 * tika-mimetypes.xml resource, using a file name, content, or both, and tests type strings for
 * images and Flash. File and URL variants open a stream, hand it to the stream-based method and
 * close it in finally. Streams passed in by callers are not closed here.
 */
package orbit.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.tika.mime.MimeTypes;
import org.apache.tika.mime.MimeTypesFactory;

/**
 * <p>Title: MimeUtil</p>
 *
 */
public class MimeUtil {

	private static MimeTypes mimeTypes = null;

	static {
		// If loading throws, the stack trace is printed and a MimeTypes from the no-argument
		// constructor is used, so class loading still succeeds.
		try {
			mimeTypes = MimeTypesFactory.create("tika-mimetypes.xml");
		} catch (Exception e) {
			mimeTypes = new MimeTypes();
			e.printStackTrace();
		}
	}
	// -----------------------根据组件提供的功能获取文件的MIME类型----------------------

	public static String getMimeTypeByName(String name){
		return mimeTypes.getMimeType(name).getName();
	}
	
	public static String getMimeTypeByName(File file){
		return getMimeTypeByName(file.getName());
	}
	
	/**
	 * Only the URL path serves as the name, so a query or fragment does not affect the match.
	 */
	public static String getMimeTypeByName(URL url){
		return getMimeTypeByName(url.getPath());
	}
	
	public static String getMimeTypeByContent(byte[] data){
		return mimeTypes.getMimeType(data).getName();
	}
	
	public static String getMimeTypeByContent(InputStream stream) throws IOException{
		return mimeTypes.getMimeType(stream).getName();
	}
	
	/**
	 * Detection here uses content only; the file name is ignored.
	 */
	public static String getMimeTypeByContent(File file) throws IOException{
		InputStream in = new FileInputStream(file);
		try {
			return getMimeTypeByContent(in);
		} finally {
			in.close();
		}
	}
	
	public static String getMimeTypeByContent(String filename) throws IOException{
		return getMimeTypeByContent(new File(filename));
	}
	
	public static String getMimeTypeByContent(URL url) throws IOException{
		InputStream in = url.openStream();
		try {
			return getMimeTypeByContent(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Gives Tika both the file name and the opened content so it can weigh them together.
	 */
	public static String getMimeType(File file) throws IOException{
		InputStream in = new FileInputStream(file);
		try {
			return getMimeType(file.getName(), in);
		} finally {
			in.close();
		}
	}
	
	public static String getMimeType(String filename) throws IOException{
		return getMimeType(new File(filename));
	}
	
	/**
	 * Takes the name from the URL path and the content from the opened stream.
	 */
	public static String getMimeType(URL url) throws IOException{
		InputStream in = url.openStream();
		try {
			return getMimeType(url.getPath(), in);
		} finally {
			in.close();
		}
	}
	
	public static String getMimeType(String name,byte[] data) throws IOException{
		return mimeTypes.getMimeType(name, data).getName();
	}
	
	public static String getMimeType(String name,InputStream stream) throws IOException{
		return mimeTypes.getMimeType(name, stream).getName();
	}
	
	/**
	 * Prefix test on the type string; a null type throws NullPointerException.
	 */
	public static boolean isImage(String type){
		if(type.startsWith("image/")){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Exact, case-sensitive comparison against a single type name.
	 */
	public static boolean isFlash(String type){
		if(type.equals("application/x-shockwave-flash")){
			return true;
		}else{
			return false;
		}
	}
	// -----------------------------end----------------------------------
}
