/*
 * Builds an indented text tree of a folder as a visitor for a file-tree walk. Hidden files are
 * left out, and hidden folders are skipped along with their contents. Each entry is appended to
 * one shared buffer; read it with getOutput after the walk. preVisitDirectory raises the depth and
 * postVisitDirectory lowers it. A skipped folder gets no post-visit, so the depth stays balanced.
 */
package com.ge.dspmicro.gitrepository.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Utility to print out a folder structure
 *
 */
public class PrintFolderUtil extends SimpleFileVisitor<Path> {

	private int indentCount = 0;
	private StringBuffer output;
	
	public PrintFolderUtil() {
		output = new StringBuffer("\n");
	}
	
	/* (non-Javadoc)
	 * @see java.nio.file.SimpleFileVisitor#visitFile(java.lang.Object, java.nio.file.attribute.BasicFileAttributes)
	 */
	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {
		File currentFile = file.toFile();
		if(currentFile != null && !currentFile.isHidden()) {
			printPath(currentFile);
		}
		
		return FileVisitResult.CONTINUE;
	}

	/* (non-Javadoc)
	 * @see java.nio.file.SimpleFileVisitor#preVisitDirectory(java.lang.Object, java.nio.file.attribute.BasicFileAttributes)
	 */
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) throws IOException {
		File currentFile = dir.toFile();
		// filter out hidden folders such as .git
		if(currentFile != null && !currentFile.isHidden()) {
			printPath(currentFile);
			// Raised after printing, so a folder's own line uses its parent's depth and its
			// entries sit one level deeper.
			++indentCount;
			return FileVisitResult.CONTINUE;
		}
		
		return FileVisitResult.SKIP_SUBTREE;
	}
	
	/* (non-Javadoc)
	 * @see java.nio.file.SimpleFileVisitor#postVisitDirectory(java.lang.Object, java.io.IOException)
	 */
	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		--indentCount;
		
		// The superclass rethrows exc when it is non-null.
		return super.postVisitDirectory(dir, exc);
	}
	
	public StringBuffer getOutput() {
		return output;
	}

	private void printPath(File file) {
		printIndent();
		if(file != null) {
			output.append("- ");
			
			// Only the starting folder, at depth zero, is shown with its absolute path.
			if(indentCount == 0) {
				output.append(file.getAbsolutePath()).append('\n');
			} else {
				output.append(file.getName()).append('\n');
			}
		}
	}
	
	private void printIndent() {
		for(int i=0; i < indentCount; ++i) {
			output.append("    ");
		}
	}
}
