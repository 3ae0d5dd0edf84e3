package com.melvovio.app.utils;

/**
 * One cell of the launcher grid: a row of the launchers table (id, title, icon) with the badge
 * text shown on it and the module type that decides how it opens and when its badge refreshes.
 */
public class LauncherItem {
	private final String id;
	private final String title;
	private final String icon;
	/** Null hides the badge. */
	private String badge;
	private final String moduleTypeId;

	public LauncherItem(String id, String title, String icon, String badge, String moduleTypeId) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.badge = badge;
		this.moduleTypeId = moduleTypeId;
	}

	/** The launcher id (launchers.id). */
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getModuleTypeId() {
		return moduleTypeId;
	}

	/** The module type of the cell, under the name the open-in-fragment path reads it by. */
	public String getType() {
		return moduleTypeId;
	}
}
