package com.baidu.tvshield.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility class for ZIP file extraction operations using the standard Java ZIP API.
 */
public class ZipUtil {
    /**
     * Extracts all entries from a ZIP file into a target directory.
     *
     * @param context the context (not used)
     * @param zipFile the ZIP file to extract
     * @param destDirectory the target directory path for extracted files
     * @return a list of extracted {@link File} objects, or {@code null} on failure
     */
    public static List<File> unzip(Context context, File zipFile, String destDirectory) {
        // A plain file at the target path is removed so the directory can be created there. If the
        // path is still not a directory, null is returned before the archive is opened.
        File destDir = new File(destDirectory);
        if (destDir.exists() && !destDir.isDirectory()) {
            destDir.delete();
        }

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        if (!destDir.isDirectory()) {
            return null;
        }

        List<File> result = new ArrayList<File>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    File dir = new File(destDir, entry.getName());
                    // Skip entries that resolve outside the target directory
                    if (!isInside(destDir, dir)) {
                        continue;
                    }
                    // A non-directory at this path is deleted first so that mkdirs can create the
                    // directory in its place.
                    if (!dir.isDirectory()) {
                        dir.delete();
                    }
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    InputStream is = zip.getInputStream(entry);
                    File outFile = new File(destDir, entry.getName());
                    // Skip entries that resolve outside the target directory
                    if (!isInside(destDir, outFile)) {
                        if (is != null) {
                            is.close();
                        }
                        continue;
                    }
                    // The archive need not list a folder before the files inside it.
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(outFile);
                    byte[] buffer = new byte[1024];
                    // With a null entry stream the output file is still created, empty, but it is
                    // not added to the result.
                    if (is != null) {
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        result.add(outFile);
                    }
                }
            }
            if (zip != null) {
                zip.close();
            }
        } catch (Throwable e) {
            ErrorLogger.logError(e);
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
            // Any failure discards the whole list, so callers get null rather than the files
            // extracted up to that point.
            result = null;
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the compare. The trailing
     * separator stops a sibling such as /data/out2 from matching /data/out.
     */
    private static boolean isInside(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
