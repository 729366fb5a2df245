package com.norvefen.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a stream into a file.
 */
public class FileCopy {

	/**
	 * Copies everything from in to out; closes the input afterwards when closeInput is true. The
	 * output stays open for the caller.
	 */
	public static void copyfile(InputStream in, FileOutputStream out, boolean closeInput) throws IOException {
		byte[] buffer = new byte[4096];
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			if (closeInput) {
				in.close();
			}
		}
	}
}
