/*
 * Copies bundled assets and zip entries into app storage, both through a private copy loop that
 * drains an input stream into an output stream and closes both. copyAssetFile walks asset folders
 * recursively, building child paths with child() so the empty root adds no leading slash, and
 * writes under the bundle dir from Constant; unzipFile writes each entry under a given folder.
 */
package com.dorderix;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * Copies the asset file or folder at assetPath ("" = all assets) to the bundle dir + destPath,
     * into folders too; an existing file is overwritten only when cover is true.
     */
    public static void copyAssetFile(Context context, String assetPath, String destPath, boolean cover) {
        try {
            // A folder lists its children; a plain file gives an empty array and falls through to
            // be copied as a file.
            String[] names = context.getAssets().list(assetPath);
            if (names != null && names.length > 0) {
                for (String name : names) {
                    // Each child copy runs its own try, so one failing asset is logged and its
                    // siblings are still copied.
                    copyAssetFile(context, child(assetPath, name), child(destPath, name), cover);
                }
                return;
            }
            File dest = new File(Constant.getFilesBundleDir(context), destPath);
            if (dest.exists() && !cover) {
                return;
            }
            // Creates any missing folders along destPath, e.g. "js/a.bundle" needs <bundle>/js to
            // exist first.
            dest.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(assetPath);
            copy(in, new FileOutputStream(dest));
        } catch (IOException e) {
            // Errors are logged and swallowed; callers get no signal that a copy failed.
            Log.e("FileUtils", "复制资源失败 " + assetPath, e);
        }
    }

    //  解压zipFile的每一项到dir
    public static void unzipFile(File zipFile, String dir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made here too, since an entry may name a nested path with
                    // no directory entry before it.
                    out.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), new FileOutputStream(out));
                }
            }
        } finally {
            zip.close();
        }
    }

    private static String child(String parent, String name) {
        return parent.isEmpty() ? name : parent + "/" + name;
    }

    /**
     * Takes ownership of both streams: they are closed even when a read or write fails, so callers
     * pass fresh streams and never close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
