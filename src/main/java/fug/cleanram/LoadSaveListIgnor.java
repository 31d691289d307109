/*
 * Stores a list of ignore items as one Java-serialized object in a file under the app's private
 * files directory, using the folder, name and extension from PrefsName. SaveList creates the
 * folder if needed and writes the file, LoadList reads it back, and DeletedList removes it. The
 * three methods share only the path built from these static fields, so changing a field between
 * calls points them at a different file.
 */
package fug.cleanram;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadSaveListIgnor {

    public static String listName = PrefsName.ListName;
    static String FOLDER_NAME = PrefsName.ListFolder; // имя папки
    static String FORMAT = PrefsName.ListEnds;

    public static void SaveList(Context context,List list) {
        String file_path = context.getFilesDir() + File.separator + FOLDER_NAME;

        File dirs = new File(file_path);
        if (!dirs.exists())
            dirs.mkdirs();
        try {
            // Opening the stream truncates any existing file, so each save fully replaces the
            // previous list.
            FileOutputStream fos = new FileOutputStream(dirs.getPath() + File.separator + listName + FORMAT);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            oos.close();
            Log.e("SAVING", "DONE NEW LIST CONTACTS");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<ItemIgnore> LoadList(Context context) {
        String file_path = context.getFilesDir() + File.separator + FOLDER_NAME;
        ArrayList<ItemIgnore> List = new ArrayList<ItemIgnore>();
        File dirs = new File(file_path);
        // Without the folder no saved file can exist, so the folder is created and the empty list
        // is returned.
        if (!dirs.exists()) {
            dirs.mkdir();
        } else {
            try (FileInputStream fis = new FileInputStream(dirs.getPath() + File.separator + listName + FORMAT);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                List = (ArrayList<ItemIgnore>) ois.readObject();
                Log.e("LOADING", "CONTACTS LIST DONE");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return List;
    }

    public static boolean DeletedList(Context context) {
        // Ends true when the folder is absent or the file was deleted, and false when the folder
        // exists but the file is missing or deletion fails.
        boolean isDeleted = false;
        String file_path = context.getFilesDir() + File.separator + FOLDER_NAME;

        File dirs = new File(file_path);
        if (dirs.exists()) {
            File listFile = new File(dirs.getPath() + File.separator + listName + FORMAT);
            if (listFile.exists()) {
                isDeleted = listFile.delete();
            }
        }else {
            isDeleted = true;
        }
        return isDeleted;
    }
}
