/*
 * Holds the name and byte size of a file that was readable when createFile ran.
 */
package net.valritor.video.utils.letv;

import java.io.File;
import java.io.IOException;

/**
 * A file uploaded in one piece (upload type "0").
 */
public class WholeFile extends BaseFile {

	private WholeFile(File file) {
		name = file.getName();
		length = file.length();
	}

	public static BaseFile createFile(String filePath) throws IOException {
		File file = new File(filePath);
		// Unreadable or missing paths throw before any WholeFile is built.
		if (!file.canRead()) {
			throw new IOException("can't read " + filePath);
		}
		return new WholeFile(file);
	}
}
