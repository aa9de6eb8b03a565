/*
 * Provides small file helpers: writing raw bytes, reading text or a Bitmap, deleting a directory's
 * files, and saving or loading a Java-serialized object in the app's private storage. Every method
 * is static synchronized on the StorageUtils class, so any two of these calls run one at a time
 * across threads. Failures are logged as warnings and reported as false or null rather than
 * thrown. Streams are closed in finally blocks through IOUtils.closeQuietly.
 */
package ro.ixvibex.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ro.zenvetia.utils.IOUtils;

public class StorageUtils {

    public static synchronized boolean saveFile(String dir, String filename, byte[] bytes) {
        // Wraps the path in a File and calls the File overload. That call is synchronized on the
        // same class lock and re-enters it without blocking.
        return saveFile(new File(dir), filename, bytes);
    }

    public static synchronized boolean saveFile(File dir, String filename, byte[] bytes) {
        FileOutputStream stream = null;
        try {
            // mkdirs also creates missing parents, and its result is ignored. If the directory
            // still cannot be made, the FileOutputStream below throws FileNotFoundException and
            // the method returns false.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Opens without append, so an existing file of that name is truncated and replaced by
            // the given bytes.
            stream = new FileOutputStream(new File(dir, filename));
            stream.write(bytes);
            stream.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            return false;
        } catch (IOException e) {
            Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            return false;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public static synchronized String getString(String directory, String filename) {
        String theOutcome = null;
        // Joins the directory and file name with a slash; a directory ending in / gives a doubled
        // separator, which java.io.File normalizes.
        File in = new File(directory + "/" + filename);//create File object from passed file name

        // A missing file yields null, while an existing empty file yields an empty string.
        if (in.exists()) {
            BufferedReader reader = null;
            StringBuilder theString;
            theString = new StringBuilder();
            String aux;
            try {
                // InputStreamReader without a charset decodes with the platform default.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(in)));
                // readLine strips each terminator and the loop appends '\n' after every line. A
                // file holding a, CRLF, b with no final newline therefore comes back as a\nb\n:
                // line endings are normalized and non-empty content always ends in a newline.
                while ((aux = reader.readLine()) != null) {
                    theString.append(aux);
                    theString.append('\n');
                }

                theOutcome = theString.toString();
            } catch (IOException e) {
                Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        return theOutcome;
    }

    public static synchronized boolean deleteAllFilesInDir(String directory) {
        boolean deletedAllFiles = true;
        File dir = new File(directory);
        // A missing path, or a path that is a plain file, yields true because there was nothing to
        // fail on.
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                File file = new File(dir, child);
                // Deletes only plain files directly inside the directory. Subdirectories and their
                // contents are left alone and do not affect the result.
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        deletedAllFiles = false;
                    }
                }
            }
        }
        return deletedAllFiles;
    }

    public static synchronized Bitmap getBitmap(String directory, String filename) {
        Bitmap theOutcome = null;
        File in = new File(directory + "/" + filename);//create File object from passed file name

        if (in.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(in);
                // decodeStream returns null for data it cannot decode, so a non-image file also
                // yields null.
                theOutcome = BitmapFactory.decodeStream(stream);
            } catch (Exception e) {
                Log.w(StorageUtils.class.getSimpleName(), e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }

        return theOutcome;
    }

    public static synchronized void saveSerializable(Context context, String fileName, Object object) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE: the file goes into the app's private files
            // directory, and opening it discards any earlier content.
            fos = context.openFileOutput(fileName, 0);
            oos = new ObjectOutputStream(fos);
            // The object graph must be Serializable. Otherwise writeObject throws and the failure
            // is only logged, and the file, truncated when it was opened, no longer holds the
            // earlier object.
            oos.writeObject(object);
            oos.flush();
        } catch (Exception ex) {
            Log.w(StorageUtils.class.getSimpleName(), ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(oos);
        }
    }

    public static synchronized Object readSerializable(Context context, String fileName) {
        Object object;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // Reads from the same private files directory that saveSerializable writes to. A
            // missing file throws FileNotFoundException, which lands in the catch and yields null.
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            // Returns whatever type was stored, so the caller has to cast it. A stream written by
            // an incompatible class version throws here and also yields null.
            object = ois.readObject();
        } catch (Exception ex) {
            object = null;
            Log.w(StorageUtils.class.getSimpleName(), ex.getMessage(), ex);
        } finally {
            IOUtils.closeQuietly(ois);
            IOUtils.closeQuietly(fis);
        }

        return object;
    }
}
