/*
 * Holds app-upgrade details as plain get/set pairs: version name, package size, description,
 * download URI, upgrade type and a new-version flag. Nothing is checked or derived. Every field
 * except isNewVersion starts null, and isNewVersion starts at 0 until a caller sets it.
 */
package com.solrifen.njau.activity.main;

public class VersionEntity {
	private String versionName;
	private int isNewVersion = 0;
	private String apkSize;
	private String upgradeDesc;
	private String upgradeURI;
	private String upgradeType;
	public String getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(String upgradeType) {
		this.upgradeType = upgradeType;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public String getUpgradeURI() {
		return upgradeURI;
	}

	public void setUpgradeURI(String upgradeURI) {
		this.upgradeURI = upgradeURI;
	}

	public String getUpgradeDesc() {
		return upgradeDesc;
	}

	public void setUpgradeDesc(String upgradeDesc) {
		this.upgradeDesc = upgradeDesc;
	}

	public int getIsNewVersion() {
		return isNewVersion;
	}

	public void setIsNewVersion(int isNewVersion) {
		this.isNewVersion = isNewVersion;
	}
}
