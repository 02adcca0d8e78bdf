/*
 * Builds ZIP archives from files or directory trees and extracts them back to disk, using the
 * Apache Ant zip classes. Each public zip variant normalizes its paths with
 * FileUtil.pretreatmentFilename, opens one ZipOutputStream on the joined base and archive path,
 * and hands each file or directory child to the recursive zipFile, which writes one entry per
 * regular file under an in-archive directory prefix. The variants differ only in how that prefix
 * is derived. Every unzip overload funnels into the four-argument unzip, which walks each entry
 * and delegates to unzipFile, where entries that resolve outside the extraction directory, or that
 * carry a listed extension, are skipped. Failures are wrapped in SysException with an error key,
 * and close errors in the finally blocks are swallowed.
 */
package orbit.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import orbit.base.exception.SysException;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>Title: ZIP工具</p>
 *
 */
public class ZipUtil {
    static final Logger logger = LoggerFactory.getLogger(ZipUtil.class);

    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 8092;
    
    /**
     * 将文件列表压缩
     * @param List filename 文件名，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @throws SysException 异常
     */
    public static void zip(List filename, String zipFilename) {
        // Empty base path: both names are used exactly as passed.
        zip (filename, zipFilename, "");
    }

    /**
     * 将文件列表压缩，包含路径
     * @param List filename 文件名，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @throws SysException 异常
     */
    public static void zipWithPath(List filename, String zipFilename) {
        // Empty base path, so the prefix logic in the three-argument version drops the first
        // segment of each item's directory.
        zipWithPath (filename, zipFilename, "");
    }

    /**
     * 将文件列表压缩，包含路径
     * @param List filename 文件名，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @param String basePath ZIP文件解压路径或压缩前文件的基准路径，可为空
     * @throws SysException 异常
     */
    public static void zipWithPath(List filename, String zipFilename, String basePath) {
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        
        // Both paths are normalized before any slash checks, so the checks below see the
        // normalized form.
        zipFilename = FileUtil.pretreatmentFilename(zipFilename);
        basePath = FileUtil.pretreatmentFilename(basePath);
        
        //如果基础路径不为空，压缩文件路径必须以/开始 
        if (!(basePath.equals("")) && !(zipFilename.startsWith("/"))) {
            zipFilename = "/" + zipFilename;
        }
        //如果基础路径以/结束，默认不包含
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        
        logger.debug("[UTIL]准备压缩文件到[" + zipFilename + "],基础路径[" + basePath + "]");

        try {
            FileUtil.makeDir(basePath + zipFilename);
            
            out = new FileOutputStream(basePath + zipFilename);
            zipOut = new ZipOutputStream(out);
            
            // Items are appended straight to basePath, which now has no trailing slash, so with a
            // base path each item needs its own leading separator, e.g. "data" + "/docs". Each
            // item is cast to String; any other type fails and is wrapped as SysException.
            for (int i = 0; i < filename.size(); i++) {
                String strFilename = (String)filename.get(i);
                String strZipPath = null;
                // A directory keeps its own relative path as the prefix; a file keeps the part
                // before its last slash, with lastIndexOf's -1 clamped to 0, e.g. "docs/a/b.txt"
                // gives "docs/a" and "b.txt" gives "".
                if ((new File(basePath + strFilename)).isDirectory()) strZipPath = strFilename;
                else strZipPath = strFilename.substring(0, Math.max(strFilename.lastIndexOf("/"), 0));
                // With no base path, the first segment is dropped but the slash is kept: "docs/a"
                // becomes "/a", whose leading slash zipFile removes. A prefix with no slash, or
                // one starting with "/", is unchanged.
                if (basePath.equals("")) {
                    int iLocal = strZipPath.indexOf("/");
                    if (iLocal > 0) strZipPath = strZipPath.substring(iLocal);
                }
                File file = new File(basePath + strFilename);
                if (file.isDirectory()) {
                    // Children are zipped one by one under the prefix, so the directory itself
                    // gets no entry, and zipFile recurses into subdirectories.
                    File[] fl = file.listFiles();
                    for (int j = 0; j < fl.length; j++) {
                        zipFile(zipOut, fl[j].getPath(), strZipPath);
                    }
                } else {
                    zipFile(zipOut, basePath + strFilename, strZipPath);
                }
            }
            //关闭时写入ZIP目录，失败时压缩文件不完整
            zipOut.close();
            
            logger.debug("[UTIL]将文件压缩到[{}]成功", zipFilename);
        } catch (Exception e) {
            logger.error("[UTIL]将文件压缩到[{}]失败", zipFilename);
            
            // Any failure, including a SysException already thrown by zipFile, is wrapped once
            // more under the same key.
            throw new SysException("error.util.zipErr", e);
        } finally {
            // Close errors are ignored so that they cannot replace the SysException thrown above.
            try {
                zipOut.close();
                out.close();
            } catch (Exception ioe) {};
        }
    }

    /**
     * 将文件列表压缩 
     * @param List filename 文件名，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @param String basePath 解压文件路径或压缩前文件的基准路径，可为空
     * @throws SysException 异常
     */
    public static void zip(List filename, String zipFilename, String basePath) {
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        
        zipFilename = FileUtil.pretreatmentFilename(zipFilename);
        basePath = FileUtil.pretreatmentFilename(basePath);

        //如果基础路径不为空，压缩文件路径必须以/开始 
        if (!(basePath.equals("")) && !(zipFilename.startsWith("/"))) {
            zipFilename = "/" + zipFilename;
        }
        //如果基础路径以/结束，默认不包含
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        
        logger.debug("[UTIL]准备压缩文件到[{}],基础路径[{}]", zipFilename, basePath);

        try {
        	FileUtil.makeDir(basePath + zipFilename);
            out = new FileOutputStream(basePath + zipFilename);
            zipOut = new ZipOutputStream(out);
            
            for (int i = 0; i < filename.size(); i++) {
                // Every item gets an empty prefix. A plain file lands at the archive root by name
                // only ("x/y.txt" gives "y.txt"). A directory's contents are stored under the
                // directory's own name, because zipFile's recursion appends file.getName() ("docs"
                // holding a.txt gives "docs/a.txt").
                zipFile(zipOut, basePath + filename.get(i), "");
            }
            //关闭时写入ZIP目录，失败时压缩文件不完整
            zipOut.close();
            
            logger.debug("[UTIL]将文件压缩到[{}]成功", zipFilename);
        } catch (Exception e) {
            logger.error("[UTIL]将文件压缩到[{}]失败", zipFilename);

            throw new SysException("error.util.zipErr", e);
        } finally {
            try {
                zipOut.close();
                out.close();
            } catch (Exception ioe) {};
        }
    }
    
    /**
     * 将文件或路径压缩，包含该目录
     * @param String filename 文件名或路径，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @throws SysException 异常
     */
    public static void zipWithPath(String filename, String zipFilename) {
        zipWithPath (filename, zipFilename, "");
    }

    /**
     * 将文件或路径压缩
     * @param String filename 文件名或路径，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @param String basePath 解压文件路径或压缩前文件的基准路径，可为空
     * @throws SysException 异常
     */
    public static void zipWithPath(String filename, String zipFilename, String basePath) {
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        
        zipFilename = FileUtil.pretreatmentFilename(zipFilename);
        basePath = FileUtil.pretreatmentFilename(basePath);
        filename = FileUtil.pretreatmentFilename(filename);
        
        logger.debug("[UTIL]准备将文件或路径[{}]压缩到[{}],基础路径[{}]",
                new Object[]{filename, zipFilename, basePath});

        //如果基础路径不为空，结束必须以/结束 
        if (!(basePath.equals("")) && !(basePath.endsWith("/"))) {
            // Unlike the list versions, the separator goes on the end of basePath and zipFilename
            // is appended as is: "data" becomes "data/", then "data/out.zip".
            basePath = basePath + "/";
        }
        //如果文件路径以/结束，强制去掉
        if (filename.endsWith("/")) {
        	// The trailing slash is removed so that lastIndexOf below finds the parent's slash
        	// rather than the final character.
        	filename = filename.substring(0, filename.length() - 1);
        }

        try {
            // This variant does not call FileUtil.makeDir, so it relies on the archive's directory
            // already existing.
            out = new FileOutputStream(basePath + zipFilename);
            zipOut = new ZipOutputStream(out);
            
            File file = new File(basePath + filename);
            String strZipPath = null;
            // Same prefix rule as the list version; with a base path the prefix is kept whole,
            // e.g. base "data" and "docs/a/b.txt" give the entry "docs/a/b.txt".
            if (file.isDirectory()) strZipPath = filename;
            else strZipPath = filename.substring(0, Math.max(filename.lastIndexOf("/"), 0));
            if (basePath.equals("")) {
                int iLocal = strZipPath.indexOf("/");
                // With no base path, "docs/a/b.txt" gives the prefix "/a" and the entry "a/b.txt".
                if (iLocal > 0) strZipPath = strZipPath.substring(iLocal);
            }
            
            if (file.isDirectory()) {
                File[] fl = file.listFiles();
                for (int i = 0; i < fl.length; i++) {
                    // The prefix is the directory's relative path, so its name appears once:
                    // "docs" holding x.txt gives "docs/x.txt".
                    zipFile(zipOut, fl[i].getPath(), strZipPath);
                }
            } else {
                zipFile(zipOut, basePath + filename, strZipPath);
            }
            //关闭时写入ZIP目录，失败时压缩文件不完整
            zipOut.close();
            
            logger.debug("[UTIL]将文件或路径[{}]压缩到[{}]成功",  filename, zipFilename);
        } catch (Exception e) {
            logger.error("[UTIL]将文件或路径[{}]压缩到[{}]失败",  filename, zipFilename);

            throw new SysException("error.util.zipErr", e);
        } finally {
            try {
                zipOut.close();
                out.close();
            } catch (Exception ioe) {};
        }
    }
    
    /**
     * 将文件或路径压缩
     * @param String filename 文件名或路径，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @throws SysException 异常
     */
    public static void zip(String filename, String zipFilename) {
        zip (filename, zipFilename, "");
    }

    /**
     * 将文件或路径压缩
     * @param String filename 文件名或路径，可以带路径
     * @param String zipFilename 压缩文件名，可以带路径
     * @param String basePath 解压文件路径或压缩前文件的基准路径，可为空
     * @throws SysException 异常
     */
    public static void zip(String filename, String zipFilename, String basePath) {
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        
        zipFilename = FileUtil.pretreatmentFilename(zipFilename);
        basePath = FileUtil.pretreatmentFilename(basePath);
        filename = FileUtil.pretreatmentFilename(filename);
        
        logger.debug("[UTIL]准备将文件或路径[{}]压缩到[{}],基础路径[{}]",
                new Object[]{filename, zipFilename, basePath});

        //如果基础路径不为空，结束必须以/结束 
        if (!(basePath.equals("")) && !(basePath.endsWith("/"))) {
            basePath = basePath + "/";
        }
        //如果文件路径以/结束，强制去掉
        if (filename.endsWith("/")) filename = filename.substring(0, filename.length() - 1);

        try {
            out = new FileOutputStream(basePath + zipFilename);
            zipOut = new ZipOutputStream(out);
            
            File file = new File(basePath + filename);
            // Empty prefix throughout: a directory's direct children go to the archive root while
            // subdirectories keep their names through recursion, e.g. "docs" holding x.txt and
            // sub/y.txt gives "x.txt" and "sub/y.txt".
            if (file.isDirectory()) {
                File[] fl = file.listFiles();
                for (int i = 0; i < fl.length; i++) {
                    zipFile(zipOut, fl[i].getPath(), "");
                }
            } else {
                zipFile(zipOut, basePath + filename, "");
            }
            //关闭时写入ZIP目录，失败时压缩文件不完整
            zipOut.close();

            logger.debug("[UTIL]将文件或路径[{}]压缩到[{}]成功",  filename, zipFilename);
        } catch (Exception e) {
            logger.error("[UTIL]将文件或路径[{}]压缩到[{}]失败",  filename, zipFilename);

            throw new SysException("error.util.zipErr", e);
        } finally {
            try {
                zipOut.close();
                out.close();
            } catch (Exception ioe) {};
        }
    }
    
    /**
     * 将文件压缩到ZipOutputStream中
     * @param out 文件输出流
     * @param filename 文件名称
     * @param zipPath 压缩文件中存储的路径，不包含文件名，一般为文件名的路径(多层路径时为最后一层)
     * @throws SysException 异常
     */
    private static void zipFile(ZipOutputStream out, String filename, String zipPath) {
        // Called recursively with the same open stream; it never closes or finishes the stream,
        // which stays the caller's job.
        filename = FileUtil.pretreatmentFilename(filename);
        zipPath = FileUtil.pretreatmentFilename(zipPath);
        
        //zip文件不支持/开始
        if (zipPath.startsWith("/")) zipPath = zipPath.substring(1);
        
        //如果压缩文件路径不为空，压缩文件路径必须以/结束
        if (!(zipPath.equals("")) && !(zipPath.endsWith("/"))) {
            // The trailing slash lets zipPath + name form "a/b.txt"; an empty prefix stays empty,
            // so root entries carry no slash.
            zipPath = zipPath + "/";
        }
        //如果文件路径以/结束，强制去掉
        if (filename.endsWith("/")) {
        	filename = filename.substring(0, filename.length() - 1);
        }

        File file = new File(filename);
        
        if (file.isDirectory()) {
            // Directories produce no entry of their own, so an empty directory leaves no trace in
            // the archive. Children inherit the prefix plus this directory's name, e.g. "docs/" +
            // "sub" gives "docs/sub", which the next call turns into "docs/sub/".
            File[] fl = file.listFiles();
            for (int i = 0; i < fl.length; i++) {
                zipFile(out, fl[i].getPath(), zipPath + file.getName());
            }
        }
        //处理文件
        else {
            FileInputStream in = null;
            try {
                // The entry is opened before the bytes are written, so those bytes belong to it;
                // the entry name is the normalized prefix plus the bare file name.
                out.putNextEntry(new ZipEntry(zipPath + file.getName()));

                int iNumber;
                
                in = new FileInputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                
                // Copies until read returns -1 at end of file, writing only the iNumber bytes
                // actually read from each buffer.
                while ((iNumber = in.read(buffer)) != -1) {
                	out.write(buffer, 0, iNumber);
                }
            } catch (Exception e) {
                logger.error("[UTIL]将文件[{}]压缩到ZIP文件时发生错误", filename);

                // Rethrown as SysException; the public zip method wraps it again and stops
                // processing the remaining files.
                throw new SysException("error.util.zipErr", e);
            } finally {
                //输出流由调用方关闭，此处只关闭输入流
                try {
                    in.close();
                } catch (Exception ioe) {};
            }
        }
    }
    
    /**
     * 解压缩文件
     * @param String filename 文件名称
     * @param String extractPath ZIP文件解压路径或解压缩后文件的基准路径
     * @throws SysException 异常 
     * @return 返回文件路径列表，以extractPath为跟路径
     */
    public static List unzip(String filename, String extractPath) {
        // No base path and no extension filter, so every entry that stays inside extractPath is
        // extracted.
        return unzip(filename, extractPath, "", null);
    }
    
    /**
     * 解压缩文件
     * @param String filename 文件名称
     * @param String extractPath ZIP文件解压路径或解压缩后文件的基准路径
     * @param List notAllowExt 不允许解压的扩展名
     * @throws SysException 异常 
     * @return 返回文件路径列表，以extractPath为跟路径
     */    
    public static List unzip(String filename, String extractPath, List notAllowExt) {
        return unzip(filename, extractPath, "", notAllowExt);
    }

    /**
     * 解压缩文件
     * @param String filename 文件名称
     * @param String extractPath ZIP文件解压路径或解压缩后文件的基准路径
     * @param String basePath 解压文件路径的基准路径，可为空
     * @throws SysException 异常
     * @return 返回文件路径列表，以extractPath为跟路径
     */    
    public static List unzip(String filename, String extractPath, String basePath) {
        return unzip(filename, extractPath, basePath, null);
    }

    /**
     * 解压缩文件
     * @param String filename 文件名称
     * @param String extractPath ZIP文件解压路径或解压缩后文件的基准路径
     * @param String basePath 解压文件路径的基准路径，可为空
     * @param List notAllowExt 不允许解压的扩展名
     * @throws SysException 异常
     * @return 返回文件路径列表，以extractPath为跟路径
     */    
    public static List unzip(String filename, String extractPath, String basePath, List notAllowExt) {
        Enumeration enumFile = null;
        ZipFile zipFile = null;

        //处理文件分隔符
        filename = FileUtil.pretreatmentFilename(filename);
        extractPath = FileUtil.pretreatmentFilename(extractPath);
        basePath = FileUtil.pretreatmentFilename(basePath);
        
        //如果基础路径以/结束，默认不包含
        if (basePath.endsWith("/")) {
            // The trailing slashes are trimmed so that the "/" joins here and in unzipFile give
            // single separators, e.g. extractPath "out/" becomes "out", then "out/a.txt".
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        //如果解压文件路径以/结束，默认不包含
        if (extractPath.endsWith("/")) {
            extractPath = extractPath.substring(0, extractPath.length() - 1);
        }

        logger.debug("[UTIL]准备将ZIP文件[{}]解压缩到[{}],基础路径[{}]",
                new Object[]{filename, extractPath, basePath});
        
        List lFileName = new ArrayList();
        
        try {
            // The archive is read from basePath + filename with no separator added, so with a base
            // path, filename needs a leading one. Extraction goes to basePath + extractPath.
            zipFile = new ZipFile(basePath + filename);
            enumFile = zipFile.getEntries();
            ZipEntry file;
            
            while (enumFile.hasMoreElements()) {
                file = (ZipEntry)enumFile.nextElement();
                // unzipFile runs first for every entry, so directory entries are still created
                // before the isDirectory test leaves them out. Listed paths start at extractPath,
                // not basePath: extractPath "out" and entry "a/b.txt" give "out/a/b.txt".
                if (unzipFile(zipFile, file, basePath + extractPath, notAllowExt) && !file.isDirectory()) lFileName.add(extractPath +"/" + file.getName());
            }
            
            logger.debug("[UTIL]文件[{}]解压缩到[{}]成功", filename,extractPath);
            return lFileName;
        } catch (Exception e) {
            logger.error("[UTIL]ZIP文件[{}]解压缩到[{}]失败,基础路径[{}]", 
            		new Object[]{filename, extractPath, basePath});
            
            // Any failure ends extraction part way, so files already written stay on disk.
            throw new SysException("error.util.unzipErr", e);
        } finally {
            try {
                zipFile.close();
                zipFile = null;
                enumFile = null;
            } catch (Exception ioe) {};
        }
    }
    
    /**
     * 解压ZIP中的文件
     * @param ZipFile zipFile zip文件对象
     * @param ZipEntry file zip文件中的条目对象
     * @param String extractPath ZIP文件解压路径或解压缩后文件的基准路径
     * @param List notAllowExt 不允许解压的扩展名
     * @throws SysException 异常
     * @return 是否解压了此条目
     */
    private static boolean unzipFile(ZipFile zipFile, ZipEntry file, String extractPath, List notAllowExt) {
        extractPath = FileUtil.pretreatmentFilename(extractPath);
        
        // The raw entry name is appended, so names holding ".." are only caught by the canonical
        // check below.
        String strFileName = extractPath + "/" + file.getName();

        //条目路径不得超出解压目录
        try {
            // Canonical paths collapse ".." and links. The separator appended to the root stops a
            // sibling such as "out2" from matching "out". An entry resolving to the root itself
            // (for example "." or an empty name) lacks that separator and is also rejected.
            String strRoot = new File(extractPath).getCanonicalPath() + File.separator;
            if (!new File(strFileName).getCanonicalPath().startsWith(strRoot)) {
                logger.warn("[UTIL]ZIP文件中含有非法路径[{}]不予解压", file.getName());
                // Returning false skips the entry without failing the whole unzip, and keeps it
                // out of the returned list.
                return false;
            }
        } catch (IOException e) {
            logger.error("[UTIL]ZIP文件解压缩到[{}]失败", extractPath);

            throw new SysException("error.util.unzipErr", e);
        }
        
        if (file.isDirectory()) {
            (new File(strFileName)).mkdirs();
        } else {
            //判断是否为危险文件
            if (notAllowExt != null) {
                String strExt = FileUtil.getFileExt(strFileName);
                // Matching is an exact List.contains on whatever FileUtil.getFileExt returns, so
                // the values in notAllowExt must use that same form.
                if (notAllowExt.contains(strExt)) {
                    logger.warn("[UTIL]ZIP文件中含有危险文件[{}]不予解压", file.getName());
                    
                    return false;
                }
            }
            
            InputStream is = null;
            FileOutputStream  os = null;

            try {
                // The target's directory is prepared before the output stream opens, since entries
                // may list files before (or without) their directory entries.
                FileUtil.makeDir(strFileName);

                os = new FileOutputStream(strFileName);
                is = zipFile.getInputStream(file);
                
                int iRead = 0;
                byte[] abyteRead = new byte[BUFFER_SIZE];
                // Stops when read returns -1 at the end of the entry; only the iRead bytes of each
                // buffer are written.
                while ((iRead = is.read(abyteRead)) > 0) {
                    os.write(abyteRead, 0, iRead);
                }
            } catch (Exception e) {
                logger.error("[UTIL]ZIP文件解压缩到[{}]失败", extractPath);
                
                throw new SysException("error.util.unzipErr", e);
            } finally {
                try {
                    if (is != null) is.close();
                    os.close();
                } catch (Exception ioe) {};
            }
        }
        // True means a file was written or a directory was created.
        return true;
    }
    
}
