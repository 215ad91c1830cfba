/*
 * Holds app id and secret, channel, user, region, host, and privacy and debug flags as public
 * mutable fields. The values are collected by a ConfigBuilder whose constructors take every value
 * at once. build hands the builder to the AppConfig constructor, which copies its fields one by
 * one.
 */
package com.bravavik.android.device;

public class AppConfig {

	public String appId;
	public String appSecret;
	public String channel;
	public String userId;
	public String region;
	public String host;
	public boolean privacyAllowed;
	public boolean debugMode = false;
	/**
	 * Signs the UDI request in debug mode.
	 */
	public String signKey = "";
	public ExtraInfo extraInfo = new ExtraInfo();

	/**
	 * signKey is not copied from the builder, so it stays empty unless set on the instance
	 * afterwards; extraInfo is overwritten by the builder's value, which is null when the
	 * eight-argument builder constructor was used.
	 */
	public AppConfig(ConfigBuilder builder) {
		this.appId = builder.appId;
		this.appSecret = builder.appSecret;
		this.channel = builder.channel;
		this.userId = builder.userId;
		this.region = builder.region;
		this.host = builder.host;
		this.privacyAllowed = builder.privacyAllowed;
		this.debugMode = builder.debugMode;
		this.extraInfo = builder.extraInfo;
	}

	public static class ConfigBuilder {
		public String appId;
		public String appSecret;
		public String channel;
		public String userId;
		public String region;
		public String host;
		public boolean privacyAllowed;
		public boolean debugMode = false;
		public ExtraInfo extraInfo;

		public ConfigBuilder(String appId, String appSecret, String channel,
							 String userId, String region, String host,
							 boolean privacyAllowed, boolean debugMode) {
			this(appId, appSecret, channel, userId, region, host, privacyAllowed, debugMode, null);
		}

		public ConfigBuilder(String appId, String appSecret, String channel,
							 String userId, String region, String host,
							 boolean privacyAllowed, boolean debugMode,
							 ExtraInfo extraInfo) {
			this.appId = appId;
			this.appSecret = appSecret;
			this.channel = channel;
			this.userId = userId;
			this.region = region;
			this.host = host;
			this.debugMode = debugMode;
			this.privacyAllowed = privacyAllowed;
			this.extraInfo = extraInfo;
		}

		public AppConfig build() {
			return new AppConfig(this);
		}
	}

	/**
	 * Its fields start as empty strings rather than null.
	 */
	public static class ExtraInfo {
		public String extraKey = "";
		public String extraValue = "";
		/**
		 * Encoded paths of the alternate UDI and device-report endpoints.
		 */
		public String appId = "";
		public String appSecret = "";
	}
}
