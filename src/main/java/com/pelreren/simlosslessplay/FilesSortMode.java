/*
 * Sort orders for file lists, each given a display label the constructor discards; NameAsc is the
 * default.
 */
package com.pelreren.simlosslessplay;

public enum FilesSortMode {
	NameAsc("Имя файла"), NameDesc("Имя файла по убыванию"), UpdateDateAsc(
			"Время изменения"), UpdateDateDesc("Изменено время спуска"), PathAsc(
			"Путь"), PathDesc("Нисходящий путь");

	public final static FilesSortMode DEFAULT = NameAsc;
	private FilesSortMode(String v) {
	}
}
