/*
 * Stores one ECG measurement's raw bytes as a zip archive with one entry per section, and rebuilds
 * the bytes from that archive. Saving sorts the record's sections by serial number and gives
 * section i the bytes from i*40000 to the next 40000-byte boundary, with the last section taking
 * all the rest, each under an entry named by its part id. Reading loads the entries into a map by
 * name, sorts the sections again and joins the matching entries in serial order. Both methods sort
 * the record's section list in place.
 */
package com.hk1949.gdp.device.electrocardio.data.file;

import android.util.Log;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.global.data.file.FileStoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class EcgFileHelper {

	/**
	 * Builds the archive path from the ECG storage directory, a separator, the ecg id and a .zip
	 * suffix; a null id gives a file named null.zip.
	 */
	public static String getEcgRawDataFilePath(String ecgId) {
		StringBuilder sb = new StringBuilder();
		sb.append(FileStoragePath.PATH_ECG_DIR).append(File.separator)
				.append(ecgId).append(".zip");
		return sb.toString();
	}

	/**
	 * 分片保存心电数据
	 */
	public static boolean saveEcgDataBySection(String filePath,
			EcgMeasureRecord bean) {
		File file = new File(filePath);
		File parentFile = file.getParentFile();
		// Creates any missing directories so that the FileOutputStream below can open the file.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		try {
			// Section order decides which byte range each part gets, so the sort has to come
			// before slicing; parts with equal serial numbers keep their list order because the
			// sort is stable.
			Collections.sort(bean.getEcgParts(),
					new Comparator<EcgSectionData>() {
						@Override
						public int compare(EcgSectionData lhs,
								EcgSectionData rhs) {
							return lhs.getSerialNo() - rhs.getSerialNo();
						}
					});
			ZipOutputStream zipOutputStream = new ZipOutputStream(
					new FileOutputStream(file));
			try {
			for (int i = 0; i < bean.getEcgParts().size(); i++) {
				ZipEntry ze = new ZipEntry(bean.getEcgParts().get(i)
						.getPartId());
				zipOutputStream.putNextEntry(ze);

				// 每个分片 40000 字节，最后一个分片取剩余全部数据
				int start;
				int end;
				// Example: three parts over 100000 bytes get 0-40000, 40000-80000 and
				// 80000-100000, so the last entry holds 20000 bytes; if the data are too short for
				// the earlier slices, arraycopy throws and the method returns false.
				if (i == bean.getEcgParts().size() - 1) {
					start = i * 40000;
					end = bean.getRawData().length;
				} else {
					start = i * 40000;
					end = start + 40000;
				}

				// end - 1 - start + 1 is just end - start, the slice length.
				byte[] dataSection = new byte[end - 1 - start + 1];
				System.arraycopy(bean.getRawData(), start, dataSection, 0,
						dataSection.length);
				zipOutputStream.write(dataSection);

				zipOutputStream.closeEntry();
			}
			} finally {
				// Closing here finishes the archive even when a slice fails, and the exception
				// still reaches the outer catch.
				zipOutputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is reported only as false, and a partly written archive can be left on
			// disk.
			return false;
		}
		return true;
	}

	public static byte[] readEcgDataBySection(EcgMeasureRecord bean) {
		Map<String, byte[]> dataMap = new HashMap<String, byte[]>();
		try {

			// Opens the record's own path, so that path must point at the file that was passed to
			// saveEcgDataBySection.
			ZipFile zFile = new ZipFile(bean.getRawDataFilePath());
			try {
			Enumeration<?> emu = zFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				InputStream is = zFile.getInputStream(entry);
				// The buffer is sized from available(), and the loop keeps reading until that many
				// bytes are filled.
				byte[] bytes = new byte[is.available()];
				int offset = 0;

				while (true) {
					if (offset >= bytes.length) {
						break;
					}
					offset += is.read(bytes, offset, is.available());
				}
				// Entries ending in .raw are read but not kept.
				if (!entry.getName().endsWith(".raw")) {
					dataMap.put(entry.getName(), bytes);
				}
				is.close();

			}
			} finally {
				zFile.close();
			}

		} catch (Exception e) {
			// A read failure is only logged, and entries loaded before it are still assembled
			// below.
			Log.e("O_O", "read zip : " + e.getMessage());
			e.printStackTrace();
		}

		int totalLength = 0;
		for (byte[] sectionBytes : dataMap.values()) {
			totalLength += sectionBytes.length;
		}
		byte[] rawData = new byte[totalLength];

		Collections.sort(bean.getEcgParts(), new Comparator<EcgSectionData>() {
			@Override
			public int compare(EcgSectionData lhs, EcgSectionData rhs) {
				return lhs.getSerialNo() - rhs.getSerialNo();
			}
		});
		Log.e("O_O", "-------------readEcgDataBySection------------------ : "
				+ bean.getEcgId() + "  ->  " + bean.getEcgParts().size());
		Log.e("O_O", "dataMap : " + dataMap);

		int index = 0;
		for (int i = 0; i < bean.getEcgParts().size(); i++) {

			Log.e("O_O", "        " + bean.getEcgParts().get(i).getPartId());
			byte[] sectionBytes = dataMap.get(bean.getEcgParts().get(i)
					.getPartId());
			// A part with no entry is skipped, so the sections after it move forward and leave no
			// gap.
			if (sectionBytes == null) {
				Log.w("O_O", "        no raw data of this partid : "
						+ bean.getEcgParts().get(i).getPartId());
				continue;
			}
			System.arraycopy(sectionBytes, 0, rawData, index,
					sectionBytes.length);
			index += sectionBytes.length;
		}
		return rawData;
	}
}
