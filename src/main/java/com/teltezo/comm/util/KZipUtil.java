/*
 * Packs a list of files into one zip archive and unpacks an archive into a directory. Both methods
 * read and write through buffers of BUFFER_SIZE bytes. zip closes each input and the archive even
 * when a step throws, and passes the exception on. unzip catches every exception and only logs it,
 * so the caller cannot tell a failed or partial extraction from a complete one.
 */
package com.teltezo.comm.util;

import com.teltezo.comm.ULogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 * zip压缩工具类
 */
public class KZipUtil {

	/**
	 * Byte size of both the copy buffer and the stream buffers, 10240 bytes.
	 */
	public static final int BUFFER_SIZE = 10 * 1024;

	/**
	 * 压缩文件
	 * 
	 * @param srcFiles
	 *            要压缩的文件
	 * @param dstZip
	 *            压缩完成的zip路径
	 * @throws IOException
	 */
	public static void zip(String[] srcFiles, String dstZip) throws IOException {
		// 创建Zip包
		ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(dstZip)));

		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			for (int i = 0; i < srcFiles.length; i++) {
				// 打开要输出的文件
				BufferedInputStream orig = new BufferedInputStream(
						new FileInputStream(srcFiles[i]), BUFFER_SIZE);

				// Each entry is named by the text after the last "/", so "/a/x.txt" and "/b/x.txt"
				// both become "x.txt", and ZipOutputStream rejects the second as a duplicate
				// entry.
				try {
					// 打开一个新的 Zip 进入点
					ZipEntry entry = new ZipEntry(srcFiles[i]
							.substring(srcFiles[i].lastIndexOf("/") + 1));
					outZip.putNextEntry(entry);

					// 向Zip输出数据
					int count = 0;
					// Copies until read returns -1; count can be less than a full buffer, so only
					// that many bytes are written.
					while ((count = orig.read(buffer, 0, BUFFER_SIZE)) != -1)
						outZip.write(buffer, 0, count);
				} finally {

					// 关闭
					orig.close();
				}
			}
		} finally {
			// 关闭
			outZip.close();
		}

	}

	/**
	 * 解压zip包，出错时只记录日志
	 * 
	 * @param zipFile
	 *            要解压的zip包路径
	 * @param outPath
	 *            解压输出的目录
	 */
	public static void unzip(String zipFile, String outPath) {
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			// The trailing "/" lets an entry name be joined straight onto the directory path
			// below.
			if (!outPath.endsWith("/")) {
				outPath = outPath + "/";
			}
			File file = new File(outPath);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			// The separator is added so that a prefix test cannot match a sibling directory: with
			// base "/data/out/", a file resolving to "/data/outside/x" fails startsWith.
			String basePath = file.getCanonicalPath() + File.separator;

			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipFile), BUFFER_SIZE));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// Entry names may hold "../" or nested folders, so the path is resolved to
					// canonical form and checked against basePath before anything is written.
					String newfile = outPath + ze.getName();
					File unzipFile = new File(newfile);

					// 跳过指向输出目录之外的条目
					if (!unzipFile.getCanonicalPath().startsWith(basePath))
						continue;

					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory())
							unzipFile.mkdirs();
					} else {
						// 需要先建立父目录
						File parent = unzipFile.getParentFile();
						if (parent != null && !parent.isDirectory())
							parent.mkdirs();

						// The append flag is false, so an existing file with the same name is
						// overwritten.
						FileOutputStream out = new FileOutputStream(unzipFile,
								false);
						BufferedOutputStream fout = new BufferedOutputStream(
								out, BUFFER_SIZE);
						try {
							int size = 0;
							while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1)
								fout.write(buffer, 0, size);
							// Reaching -1 ends only the current entry; getNextEntry then moves on
							// to the next one.
							zin.closeEntry();
						} finally {
							fout.flush();
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			ULogger.e("Unzip exception", e);
		}
	}
}
