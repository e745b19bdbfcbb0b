package com.zenredex.ignition;

/**
 * One place to download a game from: its icon, its label, and the URL to open with a fallback.
 */
class DownloadOption {
	final int iconId;
	final String label;
	final String primaryUrl;
	final String fallbackUrl;

	DownloadOption(int iconId, String label, String primaryUrl, String fallbackUrl) {
		this.iconId = iconId;
		this.label = label;
		this.primaryUrl = primaryUrl;
		this.fallbackUrl = fallbackUrl;
	}

	/**
	 * The label, as the download list shows it.
	 */
	@Override
	public String toString() {
		return label;
	}
}
