/*
 * Orders files so that directories come before plain files, and each kind is in descending name
 * order.
 */
package com.lorrinia.sport.filedev;

import java.io.File;
import java.util.Comparator;

class FileSortComparator implements Comparator {

	private LocalFileFragment fragment;
	
	
	FileSortComparator(LocalFileFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public int compare(Object first, Object second) {
		return compareFiles((File) first, (File) second);
	}
	
	public int compareFiles(File f1, File f2) {
		if (f1.isDirectory() && f2.isFile())
			return -1;
		else if (f1.isFile() && f2.isDirectory())
			return 1;
		// The arguments are swapped, so "b.mp4" sorts before "a.mp4".
		return f2.getName().compareTo(f1.getName());
	}
}
