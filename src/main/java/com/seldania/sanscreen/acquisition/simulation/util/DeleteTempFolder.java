/*
 * Empties the JVM temporary directory as far as it can: a breadth-first walk deletes each regular
 * file it reaches, then removes the directories whose files were all deleted, printing counts to
 * standard output and each failure to standard error.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.lang3.ArrayUtils;

public class DeleteTempFolder {
	
	public static void main(String[] args) {
		final File rootDir = new File(System.getProperty("java.io.tmpdir"));
		bestEffortDelete(rootDir);
	}
	
	private static void bestEffortDelete(File rootDir) {
		if (rootDir == null || !rootDir.isDirectory()) {
			return;
		}
		Deque<File> dirs = new ArrayDeque<File>(8192);
		dirs.addLast(rootDir);
		Deque<File> dirsToDelete = new ArrayDeque<File>(2048);
		int deletedFileCount = 0;
		while (!dirs.isEmpty()) {
			File dir = dirs.removeFirst();
			String[] names = dir.list();
			boolean emptied = true;
			// A null listing, such as from an unreadable directory, counts as empty, so that
			// directory is still queued for deletion.
			for (String name : ArrayUtils.nullToEmpty(names)) {
				File file = new File(dir, name);
				if (file.isFile()) {
					boolean deleted = file.delete();
					if (deleted) {
						deletedFileCount++;
					} else {
						System.err.println("Failed to delete file: " + file.getAbsolutePath());
						emptied = false;
					}
				} else if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
					dirs.addLast(file);
				}
			}
			if (emptied) {
				// Adding at the front reverses the breadth-first order, so children are deleted
				// before their parents, and the root itself comes last.
				dirsToDelete.addFirst(dir);
			}
		}
		System.out.println("Deleted " + deletedFileCount + " file(s)");
		int deletedDirCount = 0;
		for (File dir : dirsToDelete) {
			boolean deleted = dir.delete();
			if (deleted) {
				deletedDirCount++;
			} else {
				System.err.println("Failed to delete directory: " + dir.getAbsolutePath());
			}
		}
		System.out.println("Deleted " + deletedDirCount + " dir(s)");
	}
}
