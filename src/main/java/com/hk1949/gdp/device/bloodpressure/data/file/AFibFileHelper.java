/*
 * Saves and loads AFib raw data as zip archives in the AFib storage directory.
 * getAFibRawDataFilePath builds the archive path and also stores the entry name in a shared static
 * field. saveAFibDataBySection reads that field as the name of the single entry it writes, so the
 * path call must come first. Saving turns a hex string into bytes for that entry, and reading
 * joins the bytes of every entry in archive order.
 */
package com.hk1949.gdp.device.bloodpressure.data.file;

import android.util.Log;

import com.hk1949.gdp.device.bloodpressure.data.model.AFibDataFilter;
import com.hk1949.gdp.global.data.file.FileStoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class AFibFileHelper {

	private static String name;

	public static String getAFibRawDataFilePath(String name) {
		// The name is kept for later saves, and a call with another name changes the entry name
		// for every save after it.
		AFibFileHelper.name = name;
		return FileStoragePath.PATH_AFIB_DIR + File.separator + name + ".zip";
	}

	public static boolean saveAFibDataBySection(String path, String data) {
		File file = new File(path);
		// path must have a parent directory, and any missing directories are created before
		// writing.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ZipOutputStream out = null;
		try {
			// Opening the stream replaces any existing file, so after each save the archive holds
			// only this call's data.
			out = new ZipOutputStream(new FileOutputStream(file));
			out.putNextEntry(new ZipEntry(name));
			// hexString2Bytes returns null for an empty or odd-length string, so write throws here
			// and the method returns false.
			out.write(AFibDataFilter.hexString2Bytes(data));
			out.closeEntry();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * If an entry fails partway, the loop stops, but the bytes read so far are still joined and
	 * returned. A file that cannot be opened gives an empty array, not null.
	 */
	public static byte[] readAFibDataBySection(String path) {
		List<byte[]> dataMap = new ArrayList<>();
		ZipFile zipFile = null;
		try {
			// 数据压缩文件路径
			zipFile = new ZipFile(path);
			// 获取zip文件内容目录条目
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// 压缩文件条目
			ZipEntry zipEntry;
			// 字节输入流
			InputStream in;
			// 遍历zip文件
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				in = zipFile.getInputStream(zipEntry);
				// Each buffer is sized from available(), and the inner loop reads until that many
				// bytes are in place.
				byte[] sg = new byte[in.available()];
				int n = 0;
				while (n < sg.length) {
					n += in.read(sg, n, in.available());
				}
				dataMap.add(sg);
				in.close();
			}
		} catch (Exception e) {
			Log.e("O_O", "read zip : " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Sums the entry lengths so the result array can be filled in a single pass.
		int count = 0;
		for (byte[] sections : dataMap) {
			count += sections.length;
		}
		byte[] data = new byte[count];

		Log.e("O_O", "dataMap : " + dataMap);
		int index = 0;
		for (int i = 0; i < dataMap.size(); i++) {
			byte[] sg = dataMap.get(i);
			if (sg != null) {
				System.arraycopy(sg, 0, data, index, sg.length);
				index += sg.length;
			}
		}
		return data;
	}
}
