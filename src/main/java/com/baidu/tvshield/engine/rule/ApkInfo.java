/*
 * Holds one package's name, MD5, size, path and modification time, plus chunk numbering for split
 * transfer and a mutable list of RuleInfo entries. HttpRequester.sendForm hands it to
 * RuleMatcher.writeApkInfo as the request body.
 */
package com.baidu.tvshield.engine.rule;

import java.util.ArrayList;
import java.util.List;

public class ApkInfo {
	/**
	 * 包名
	 */
	private String pkgName;
	/**
	 * 安装包Md5
	 */
	private String pkgMd5;
	/**
	 * 包空间
	 */
	private long size;

	/**
	 * 分块序号
	 */
	private int splitNo;

	/**
	 * 分块大小
	 */
	private int splitSize;

	/**
	 * 总块数
	 */
	private int splitNum;

	/**
	 * 修改时间
	 */
	private long modifiedTime;

	/**
	 * 安装文件路径
	 */
	private String apkPath;

	/**
	 * Created empty with the object; getRules returns this same list, so changes made through it
	 * affect this instance. addRule accepts duplicate rules.
	 */
	private List<RuleInfo> rules = new ArrayList<RuleInfo>();

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgMd5() {
		return pkgMd5;
	}

	public void setPkgMd5(String pkgMd5) {
		this.pkgMd5 = pkgMd5;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void clearRules() {
		rules.clear();
	}

	public void addRule(RuleInfo rule) {
		rules.add(rule);
	}

	public List<RuleInfo> getRules() {
		return rules;
	}

	public int getSplitNo() {
		return splitNo;
	}

	public void setSplitNo(int splitNo) {
		this.splitNo = splitNo;
	}

	public int getSplitSize() {
		return splitSize;
	}

	public void setSplitSize(int splitSize) {
		this.splitSize = splitSize;
	}

	public int getSplitNum() {
		return splitNum;
	}

	public void setSplitNum(int splitNum) {
		this.splitNum = splitNum;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	@Override
	public String toString() {
		// modifiedTime is left out of this text.
		return "ApkInfo [pkgName=" + pkgName + ", pkgMd5=" + pkgMd5 + ", size="
				+ size + ", splitNo=" + splitNo + ", splitSize=" + splitSize
				+ ", splitNum=" + splitNum + ", apkPath=" + apkPath
				+ ", rules=" + rules + "]";
	}

}
