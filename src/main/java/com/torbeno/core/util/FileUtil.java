package com.torbeno.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 檔案工具
 */
public class FileUtil {
	private final File file;

	public FileUtil(File file) {
		this.file = file;
	}

	/** Writes the text to the file in UTF-8, replacing what it held; missing directories are made. */
	public void write(String text) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
