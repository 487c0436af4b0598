/*
 * Static file helpers for listing a folder, reading a whole file, copying, unzipping and turning a
 * content Uri into a path; copyFile and unZipFile both stream through the private copy loop.
 */
package com.brivaren.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: folders, copies, reading, unzipping.
 */
public class FileUtils {

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // True when the folder already exists or was created, missing parents included.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * The files of dir whose extension is ext, or all files for "*".
     */
    public static List<File> getFolderFiles(String dir, String ext) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is not a folder or cannot be read; the caller then gets an
        // empty list.
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Only plain files directly in dir, no recursion; the match is case-sensitive, so ext
            // "txt" skips "A.TXT".
            if (file.isFile() && ("*".equals(ext) || file.getName().endsWith("." + ext))) {
                list.add(file);
            }
        }
        return list;
    }

    public static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized once from the file's length; read may return fewer bytes than
            // asked, hence the loop.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            // Any read error yields an empty array instead of an exception.
            return new byte[0];
        }
    }

    public static boolean copyFile(String src, String dest) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return false;
        }
    }

    public static void unZipFile(String zipPath, String destDir, boolean overwrite) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            File base = new File(destDir).getCanonicalFile();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(base, entry.getName()).getCanonicalFile();
                // After canonicalising, every entry must resolve to destDir or a path inside it:
                // with destDir /data/out, the entry ../a resolves to /data/a and throws. The
                // separator is appended so /data/outx does not count as inside /data/out. Files
                // written before the throw stay.
                if (!out.equals(base) && !out.getPath().startsWith(base.getPath() + File.separator)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        // Reads from a ZipInputStream end at the current entry's end, so this
                        // copies one entry only.
                        copy(zip, os);
                    }
                }
            }
        }
    }

    public static String getPathFromContentUri(Uri uri, Context context) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor is allowed by try-with-resources; no row, a null cursor or a query
            // error all fall back to the Uri's own path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            CommonLog.w("FileUtils", e.getMessage());
        }
        return uri.getPath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
