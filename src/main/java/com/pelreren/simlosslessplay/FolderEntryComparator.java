/*
 * Orders file-browser entries given either as MusicDbHelper.MusicInfoxFile wrappers or as plain
 * File objects. It first separates directories from files, then orders each group by a sort
 * setting read from MainActivityV2's static fields on every call, so a changed setting applies to
 * the next sort without a new comparator. Name and path comparisons are handed to
 * MainActivityV2.comparePaths.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.util.Comparator;

class FolderEntryComparator implements Comparator {
    /**
     * Set at construction; it decides only whether files or directories come first.
     */
    boolean filesFirst = false;

    public FolderEntryComparator(boolean filesFirst) {
        this.filesFirst = filesFirst;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        File file;
        File file2;
        // Both arguments must be of the same supported kind; mixed or unknown types compare as
        // equal.
        if ((obj instanceof MusicDbHelper.MusicInfoxFile) && (obj2 instanceof MusicDbHelper.MusicInfoxFile)) {
            file = ((MusicDbHelper.MusicInfoxFile) obj).file;
            file2 = ((MusicDbHelper.MusicInfoxFile) obj2).file;
        } else if ((obj instanceof File) && (obj2 instanceof File)) {
            file = (File) obj;
            file2 = (File) obj2;
        } else {
            return 0;
        }
        // Names only, without the parent path; cases 4 and 5 below use getPath instead.
        String name = file.getName();
        String name2 = file2.getName();
        // Folders and files never interleave: with filesFirst set, files sort before directories,
        // otherwise directories come first.
        if (!(file.isDirectory() == file2.isDirectory())) {
            // Example: with filesFirst false, file a directory and file2 a plain file, false ^
            // true is true, so the result is -1 and the directory sorts first; with filesFirst
            // true it is 1.
            return this.filesFirst ^ file.isDirectory() ? -1 : 1;
        }
        if (file.isDirectory()) {
            // By dirSortOrder ordinal: 0 name, 1 name reversed, 2 oldest first, 3 newest first, 4
            // full path, 5 path reversed. Equal timestamps fall back to name order.
            switch (MainActivityV2.dirSortOrder.ordinal()) {
                case 1:
                    return MainActivityV2.comparePaths(name2, name);
                case 2:
                    // Example: lastModified 100 against 200 gives -1, so the older entry comes
                    // first; 200 against 200 falls back to comparing names.
                    return file.lastModified() == file2.lastModified() ? MainActivityV2.comparePaths(name, name2) : file.lastModified() < file2.lastModified() ? -1 : 1;
                case 3:
                    // The same test with the operands swapped: 100 against 200 gives 1, so the
                    // newer entry comes first.
                    return file.lastModified() == file2.lastModified() ? MainActivityV2.comparePaths(name, name2) : file2.lastModified() < file.lastModified() ? -1 : 1;
                case 4:
                    return MainActivityV2.comparePaths(file.getPath(), file2.getPath());
                case 5:
                    return MainActivityV2.comparePaths(file2.getPath(), file.getPath());
                default:
                    return MainActivityV2.comparePaths(name, name2);
            }
        } else {
            // Files use defaultSortType with the same meanings for ordinals 0 to 3; any other
            // value sorts by name.
            switch (MainActivityV2.defaultSortType.ordinal()) {
                case 1:
                    return MainActivityV2.comparePaths(name2, name);
                case 2:
                    return file.lastModified() == file2.lastModified() ? MainActivityV2.comparePaths(name, name2) : file.lastModified() < file2.lastModified() ? -1 : 1;
                case 3:
                    return file.lastModified() == file2.lastModified() ? MainActivityV2.comparePaths(name, name2) : file2.lastModified() < file.lastModified() ? -1 : 1;
                default:
                    return MainActivityV2.comparePaths(name, name2);
            }
        }
    }
}
