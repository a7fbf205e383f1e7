/*
 * Copies bytes between streams and files with fixed-size buffers: writing a stream or a string to
 * a path, copying one file to another, and unpacking a zip archive into a directory. The string,
 * zip and copy methods catch every exception and report it as a false return, while the stream
 * writer lets IOException reach its caller, which FileLoader relies on. Output streams are closed
 * in finally blocks, so a failing read or write still releases the file handle.
 */
package com.android.library.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileHelper {
	
	/**
	 * Reads until read returns -1 and writes each chunk. The caller keeps ownership of the input
	 * stream and must close it; only the output file is closed here.
	 */
	public static void writeToFile(String filePath, InputStream is) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			byte[] buff = new byte[20*1024];
			while(true){
				int readlen = is.read(buff);
				if(readlen==-1)
					break;
				fos.write(buff, 0, readlen);
				fos.flush();
			}
		} finally {
			fos.close();
		}
	}

	/**
	 * Encodes the text with the platform default charset via getBytes(), and creates missing
	 * parent directories first so the FileOutputStream can open the path.
	 */
	public static boolean writeToFile(String filePath, String content) {
		boolean success = true;
		try {
			File dirfile = new File(filePath).getParentFile();
			if(!dirfile.exists())
				dirfile.mkdirs();
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				fos.write(content.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	public static boolean decompress(String zipPath, String dirPath) {
		boolean success = true;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(new File(zipPath));
			Enumeration<? extends ZipEntry> looper = zipfile.entries();
			// One 100 KB buffer is reused for every entry in the archive.
			byte[] buff = new byte[100*1024];
			// The target's canonical path plus a trailing separator is the prefix each entry's
			// canonical path must start with; the separator keeps a sibling such as /data/out2
			// from matching /data/out.
			String dirCanonical = new File(dirPath + File.separator).getCanonicalPath() + File.separator;
			while(looper.hasMoreElements()) {
				ZipEntry entry = looper.nextElement();
				// Directory entries are skipped, because folders are made on demand from each file
				// entry's parent path.
				if(!entry.isDirectory()) {
					String savePath = dirPath + File.separator + entry.getName();
					// skip entries that would be written outside the target directory
					if(!new File(savePath).getCanonicalPath().startsWith(dirCanonical))
						continue;
					File dirfile = new File(savePath).getParentFile();
					if(!dirfile.exists()) {
						dirfile.mkdirs();
					}
					OutputStream os = new FileOutputStream(savePath);
					try {
						InputStream is = zipfile.getInputStream(entry);
						try {
							while(true){
								int readlen = is.read(buff);
								if(readlen==-1)
									break;
								os.write(buff, 0, readlen);
							}
						} finally {
							is.close();
						}
					} finally {
						os.close();
					}
				}
			}
			zipfile.close();
		} catch (Exception e) {
			success = false;
		} finally {
			if(zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns true only after the whole copy finishes and both streams close; any exception,
	 * including a missing source, leaves success false. A bare file name has a null parent, so the
	 * null check skips directory creation for it.
	 */
	public static boolean copyFile(String src, String des) {
		boolean success = false;
		try {
			File dirfile = new File(des).getParentFile();
			if(dirfile != null && !dirfile.exists())
				dirfile.mkdirs();
			FileInputStream fis = new FileInputStream(src);
			try {
				FileOutputStream fos = new FileOutputStream(des);
				try {
					byte[] buff = new byte[50*1024];
					while(true) {
						int len = fis.read(buff);
						if(len==-1)
							break;
						fos.write(buff, 0, len);
						fos.flush();
					}
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
}
