/*
 * Hides and restores images by moving them between their normal location and a per-package hidden
 * directory on external storage. moveToHidden names each moved file after its storage-relative
 * path, gzipped and Base64-encoded, and deletes its MediaStore row. restoreFromHidden decodes that
 * name back to the original path, moves the file there and inserts it into MediaStore again.
 * listImagePaths lists the hidden files newest first. queryLastWeekImages reads the paths of
 * recent images from MediaStore and deletes rows whose files are gone.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ImageFileUtils {

    /**
     * 获取隐藏目录
     */
    public static File getHiddenDir(Context context) {
    	System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        File file = Environment.getExternalStorageDirectory();
        String packageName = context.getPackageName();
        // The directory is <external storage>/<package>/.nomedia. The empty .nomedia file inside
        // it is the Android marker that tells media scanners to skip the folder.
        File dir = new File(file, packageName + "/.nomedia");
        // The mkdirs result is ignored, so callers check exists(), as listImagePaths does.
        dir.mkdirs();
        File nomediaFile = new File(dir, ".nomedia");
        try {
            nomediaFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir;
    }
    
    /**
     * 把文件路径编码成短文件名
     */
    public static String encodePath(String src) {
        // Keeps only the part of the path relative to the external storage root; decodePath adds
        // the root back. For example, "/storage/emulated/0/DCIM/a.jpg" becomes "/DCIM/a.jpg".
        src = src.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        String encodeSrc = null;
        // Returns null if compression throws an IOException.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            GZIPOutputStream gOut = new GZIPOutputStream(out);
            gOut.write(src.getBytes());

            gOut.close();
            byte[] bs = out.toByteArray();
            String strs = new String(bs);
            // NO_WRAP keeps the text on one line. The standard Base64 alphabet contains '/' but
            // never '%', so swapping '/' for '%' gives a legal file name that decodePath can
            // reverse exactly.
            encodeSrc = Base64.encodeToString(bs, Base64.NO_WRAP);
            encodeSrc = encodeSrc.replaceAll("/", "%");
            // The leading dot makes the name a hidden file; decodePath strips it with
            // substring(1).
            encodeSrc = "." + encodeSrc;
            gOut.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encodeSrc;
    }
    
    /**
     * 把文件名解码成文件路径
     */
    public static String decodePath(String src) {
        // Reverses encodePath step by step: drop the leading dot, turn '%' back into '/',
        // Base64-decode, then gunzip in 256-byte chunks.
        src = src.substring(1);
        src = src.replaceAll("%", "/");
        String decodeSrc = null;
        try {
            byte[] bs = Base64.decode(src, Base64.NO_WRAP);
            ByteArrayInputStream in = new ByteArrayInputStream(bs);
            GZIPInputStream gIn = new GZIPInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bs2 = new byte[256];
            int n = -1;
            while ((n = gIn.read(bs2)) != -1) {
                out.write(bs2, 0, n);
            }
            gIn.close();
            byte[] bs3 = out.toByteArray();
            decodeSrc = new String(bs3);
            
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // File(root, "/DCIM/a.jpg") appends the relative path to the root, giving
            // "/storage/emulated/0/DCIM/a.jpg" again.
            decodeSrc = new File(externalStorageDirectory, decodeSrc).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null if the name does not hold valid gzip data.
        return decodeSrc;
    }

    /**
     * 列出隐藏图片的路径
     */
    public static List<String> listImagePaths(Context context) {
        // This empty list is immutable and is returned when the directory is missing. Otherwise
        // the result is a new ArrayList.
        List<String> paths = Collections.emptyList();
        File dir = getHiddenDir(context);

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Leaves out the .nomedia marker, so only hidden images are listed.
                    return !filename.endsWith(".nomedia");
                }
            });
            
            List<ImageFileInfo> list = new ArrayList<ImageFileInfo>();
            ImageFileInfo fileInfo;
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                fileInfo = new ImageFileInfo();
                fileInfo.name = file.getName();
                fileInfo.path = file.getAbsolutePath();
                fileInfo.lastModified = file.lastModified();
                list.add(fileInfo);
            }
            // ModifiedTimeComparator orders newest first.
            Collections.sort(list, new ModifiedTimeComparator());
            // listFiles returns null on an I/O error; the result then stays the empty list.
            if (files != null) {
                paths = new ArrayList<String>(files.length);
                for (ImageFileInfo info : list) {
                    paths.add(info.path);
                }
            }
        }
        return paths;
    }

    /**
     * 删除指定的图片文件
     */
    public static List<String> deleteFiles(List<String> paths) {
        // Missing files and directories are skipped. Delete results are ignored, so the input list
        // comes back whether or not each delete worked.
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
        return paths;
    }

    /**
     * 把文件移到私有目录下
     * 
     * @return 返回移动成功的文件列表
     */
    public static List<String> moveToHidden(Context context, List<String> paths) {
        ArrayList<String> retPaths = new ArrayList<String>();
        for (String path : paths) {
            // The hidden name depends only on the source path, so the same path always maps to the
            // same hidden file.
            String encodedPath = encodePath(path);
            File hiddenDir = getHiddenDir(context);
            File encodedFile = new File(hiddenDir, encodedPath);
            File file = new File(path);
            if (file.exists()) {
                // renameTo returns false when the move cannot be done, for example across
                // filesystems. The file then stays where it is and is not reported.
                if (file.renameTo(encodedFile)) {
                    retPaths.add(path);
                    // remove from gallery database
                    ContentResolver resolver = context.getContentResolver();
                    String where = MediaStore.Images.Media.DATA + "=?";
                    String[] selectionArgs = {path};
                    // Deletes the MediaStore row whose DATA column equals the original path, so
                    // apps reading MediaStore stop listing the file.
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                }
            }
        }
        return retPaths;
    }

    /**
     * 【恢复图片】把文件从私有目录移到普通目录下
     *
     * @return 返回移出的文件列表
     */
    public static List<String> restoreFromHidden(Context context, List<String> paths) {
        ArrayList<String> retPaths = new ArrayList<String>();
        for (String path : paths) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // The destination comes only from the hidden file's own name, so no separate
                // record of the original path is needed.
                String decodePath = decodePath(file.getName());
                File destFile = new File(decodePath);
                // A failed move leaves the file hidden: it is neither inserted nor reported.
                if (file.renameTo(destFile)) {
                    ContentResolver contentResolver = context.getContentResolver();
                    insertImageToMediaStore(contentResolver, destFile);

                    // Adds the hidden-side path, not the restored one.
                    retPaths.add(path);
                }
            }
        }

        return retPaths;
    }

    /**
     * Insert an image into the media store.
     * 
     * @param cr The content resolver to use
     * @param imageFile The image file to insert
     * @return The URI to the newly inserted image, or null if the file name has no extension
     *         or the image failed to be stored.
     */
    public static Uri insertImageToMediaStore(ContentResolver cr, File imageFile) {
        Uri uri = null;
        String fileName = imageFile.getName();
        int index = fileName.lastIndexOf(".");
        if (index > -1) {
            String ext = fileName.substring(index + 1).toLowerCase();
            // The MIME type follows the extension, with jpg mapped to jpeg. For example,
            // "IMG_1.JPG" gives title "IMG_1" and type "image/jpeg".
            if (ext.equals("jpg")) {
                ext = "jpeg";
            }
            String name = fileName.substring(0, index);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.DESCRIPTION, name);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + ext);
            // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds. This matches how
            // they are read here: onChange compares DATE_ADDED with seconds, and
            // queryLastWeekImages compares DATE_TAKEN with milliseconds.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.DATA, imageFile.toString());

            try {
                uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Collects paths of jpeg, png, jpg or gif images whose DATE_TAKEN falls in the last seven
     * days. It walks the cursor from its last row back to its first.
     */
    public static List<String> queryLastWeekImages(Context context) {
        List<String> paths = new ArrayList<String>();

        // 当前时间
        long nowTime = System.currentTimeMillis();
        // 从一周之前开始
        long sevenBefore = nowTime - 3600 * 24 * 7 * 1000;  // 日 时 分 秒 毫秒
        System.out.println("nowTime--->" + nowTime);
        System.out.println("sevenBefore------->" + sevenBefore);

        // The window spans 3600 * 24 * 7 * 1000 = 604,800,000 ms, which still fits in an int.
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(imageUri, null,
                "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?) and "
                        + MediaStore.Images.Media.DATE_TAKEN + " between ? and ?",
                new String[]{"image/jpeg", "image/png", "image/jpg", "image/gif",
                        sevenBefore + " ", nowTime + " "}, null);

        if (cursor != null) {
            if (cursor.getColumnCount() != 0 && cursor.getCount() > 0) {
                cursor.moveToLast();
                // An IllegalStateException from a cursor read ends the walk but keeps the paths
                // collected so far.
                try {
                    // The loop stops at the first row whose DATA is null, or after the first row
                    // has been handled and moveToPrevious returns false.
                    while (!cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (path != null) {
                            File file = new File(path);
                            System.out.println(file.getAbsolutePath());
                            // 针对于有些图片路径为空，并且依然能删除数据库的情况下，多加一个判断，判断该文件是否存在
                            if (file != null && file.exists() && file.getParentFile() != null) {
                                paths.add(path);
                            } else {
                                // 如果该图片文件不存在，就直接删除数据库中的数据
                                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});
                            }
                        }
                        if (cursor != null && cursor.moveToPrevious()) {

                        } else {
                            break;
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            // The cursor is closed on every path once it is non-null.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        }
        return paths;
    }

    /**
     * A raw Comparator that casts both arguments to ImageFileInfo, so it may only sort lists of
     * that type.
     */
    public static class ModifiedTimeComparator implements Comparator {

        @Override
        public int compare(Object file1, Object file2) {
            return compareLastModified((ImageFileInfo) file1, (ImageFileInfo) file2);
        }

        public int compareLastModified(ImageFileInfo file1, ImageFileInfo file2) {
            // Orders in descending time: comparing 200 with 100 returns -1, so the newer file
            // comes first.
            if (file1.lastModified < file2.lastModified) {
                return 1;
            } else if (file1.lastModified == file2.lastModified) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
