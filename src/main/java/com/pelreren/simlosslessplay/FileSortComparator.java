/*
 * Orders MusicInfo items by one SortType key, using MainActivityV2.comparePaths for text fields
 * and plain numeric order for file dates, row ids and sizes. Text keys work as a chain that takes
 * the first field that differs: the artist key tries artist, genre, uniqueKey, then title, and the
 * album key starts at genre. The descending flag negates the final result, so every key reverses
 * the same way.
 */
package com.pelreren.simlosslessplay;

import java.io.File;
import java.util.Comparator;

class FileSortComparator implements Comparator
{
        final SortType sortType;
        final boolean descending;

        FileSortComparator(MusicQueue musicQueue, SortType sortType, boolean desc)
        {
            this.sortType=sortType;
            this.descending=desc;
        }

        @Override
        public int compare(final Object object1, final Object object2) {
            final MusicInfo file1 = (MusicInfo) object1;
            final MusicInfo file2 = (MusicInfo) object2;
            
            int value=0;
            String str1;
            String str2;

			switch (this.sortType) {
				case DISPLAY_NAME:
					value = MainActivityV2.comparePaths(file1.title, file2.title);
					break;
				case ARTIST:
					// For example, two items with the same artist but different genres are
					// compared by genre alone.
					if (!file1.artistName.equals(file2.artistName)) {
						str1 = file1.artistName;
						str2 = file2.artistName;
					} else if (!file1.genre.equals(file2.genre)) {
						str1 = file1.genre;
						str2 = file2.genre;
					} else if (!file1.uniqueKey.equals(file2.uniqueKey)) {
						str1 = file1.uniqueKey;
						str2 = file2.uniqueKey;
					} else {
						str1 = file1.title;
						str2 = file2.title;
					}

					value = MainActivityV2.comparePaths(str1, str2);
					break;
				case ALBUM:
					if (!file1.genre.equals(file2.genre)) {
						str1 = file1.genre;
						str2 = file2.genre;
					} else if (!file1.uniqueKey.equals(file2.uniqueKey)) {
						str1 = file1.uniqueKey;
						str2 = file2.uniqueKey;
					} else {
						str1 = file1.title;
						str2 = file2.title;
					}

					value = MainActivityV2.comparePaths(str1, str2);
					break;
				case FILE_UPDATE_DATE:
					// Modification times are read from the file system on each comparison; a
					// missing file reports 0, so it comes first in ascending order.
					File fileItem1 = new File(file1.filePath);
					File fileItem2 = new File(file2.filePath);
					// Files with equal modification times fall back to title order.
					if (fileItem1.lastModified() == fileItem2.lastModified()) {
						value = MainActivityV2.comparePaths(file1.title, file2.title);
						break;
					} else if (fileItem1.lastModified() < fileItem2.lastModified()) {
						value = -1;
						break;
					} else if (fileItem1.lastModified() > fileItem2.lastModified()) {
						value = 1;
						break;
					} else
						value = 0;
					break;
				case DEFAULT:
				default:
					// Row-id order is used only when file1 is a MusicInfoEx, and file2 is then
					// cast as well, so a list mixing both kinds fails that cast.
					if (file1 instanceof MusicDbHelper.MusicInfoEx) {
						MusicDbHelper.MusicInfoEx fileInfo1 = (MusicDbHelper.MusicInfoEx) file1;
						MusicDbHelper.MusicInfoEx fileInfo2 = (MusicDbHelper.MusicInfoEx) file2;
						if (fileInfo1.rowId < fileInfo2.rowId) {
							value = -1;
							break;
						} else if (fileInfo1.rowId > fileInfo2.rowId)
							value = 1;
					} else {
						// Plain MusicInfo items order by fileSize; equal sizes, like equal row
						// ids, leave value at 0.
						if (file1.fileSize < file2.fileSize) {
							value = -1;
							break;
						} else if (file1.fileSize > file2.fileSize)
							value = 1;
					}
					break;
			}

            // For example, value 1 with descending set returns -1, putting the later item first.
            return this.descending ? -value : value;
        }
    }
