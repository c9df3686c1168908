package com.quaravex.android.util.file;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Renames dir/oldName to dir/newName; an existing dir/newName is replaced only when overwrite is true.
     */
    public static void renameFile(String dir, String oldName, String newName, boolean overwrite) {
        File oldFile = new File(dir, oldName);
        File newFile = new File(dir, newName);
        if (oldName.equals(newName) || !oldFile.exists()) {
            return;
        }
        if (newFile.exists()) {
            if (!overwrite) {
                return;
            }
            newFile.delete();
        }
        oldFile.renameTo(newFile);
    }
}
