package com.hk1949.gdp.physicalexam.data.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.hk1949.gdp.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告文件: one file of a health report. fileType 1 pdf, 2 doc, 3 picture, 4 xls. A file just
 * picked on the phone is local (filePath is then a path on the device); the picture list also
 * holds one "add" tile that is not a file at all.
 */
public class FileInfo extends DataModel {
	private static final long serialVersionUID = 1L;

	public int fileIdNo;
	public String fileName;
	/**
	 * 重命名后的文件名, shown in the lists.
	 */
	public String fileRename;
	public String filePath;
	/**
	 * 文件地址 on the server.
	 */
	public String fileURL;
	public int fileType;
	public FileClassInfo fileClassInfo;
	public List<FileItemInfoList> itemLists = new ArrayList<>();

	private boolean local;
	private boolean add;

	public int getFileIdNo() {
		return fileIdNo;
	}

	public void setFileIdNo(int fileIdNo) {
		this.fileIdNo = fileIdNo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileRename() {
		return fileRename;
	}

	public void setFileRename(String fileRename) {
		this.fileRename = fileRename;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * filePath as a file:// URI, for showing a local picture. Derived, so not written to JSON.
	 */
	@JSONField(serialize = false)
	public String getFilePathWithPrefix() {
		return "file://" + filePath;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public FileClassInfo getFileClassInfo() {
		return fileClassInfo;
	}

	public void setFileClassInfo(FileClassInfo fileClassInfo) {
		this.fileClassInfo = fileClassInfo;
	}

	public List<FileItemInfoList> getItemLists() {
		return itemLists;
	}

	public void setItemLists(List<FileItemInfoList> itemLists) {
		this.itemLists = itemLists;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
