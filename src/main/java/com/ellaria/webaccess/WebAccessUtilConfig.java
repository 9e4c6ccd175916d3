/*
 * Holds mutable settings for the web access code, each starting at a default that a setter can
 * replace, except the CA certificate path, which is fixed by the constructor and has no setter.
 */
package com.ellaria.webaccess;

public class WebAccessUtilConfig {

	/**
	 * Defaults to true until setLiveMode(false) is called.
	 */
	private boolean liveMode = true;

	/**
	 * The two default connector URLs share port and path and differ only in host.
	 */
	private String webConnectorUrl1 = "https://gateway-a.example:49171/cda-cgi/clientcgi";
	private String webConnectorUrl2 = "https://gateway-b.example:49171/cda-cgi/clientcgi";
	private String swiftCrlUrl = "https://revocation.example/clients/getCRL";

	/**
	 * 24 * 60 gives 1440 minutes, so one day by default.
	 */
	private int crlRefreshIntervalMins = 24 * 60;
	private int samlRefreshIntervalMins = 30;
	private int samlIdExpiryIntervalMins = 30;
	/**
	 * Unlike the *Mins fields, the name gives no unit.
	 */
	private int maxClockSkew = ServerConsts.DEFAULT_TOLERANCE;
	/**
	 * Zero by default; no unit is given here.
	 */
	private int lifeTime = 0;
	/**
	 * Null until setJksKeyLocation is called, so callers of the getter must allow for null.
	 */
	private String jksKeyLocation = null;

	private String swiftCAcertPath;

	/**
	 * The path is stored as given, with no check for null or for whether the file exists.
	 */
	public WebAccessUtilConfig(String swiftCAcertPath) {
		this.swiftCAcertPath = swiftCAcertPath;
	}
	
	public boolean isLiveMode() {
		return liveMode;
	}

	public void setLiveMode(boolean liveMode) {
		this.liveMode = liveMode;
	}

	public String getWebConnectorUrl1() {
		return webConnectorUrl1;
	}

	public void setWebConnectorUrl1(String webConnectorUrl1) {
		this.webConnectorUrl1 = webConnectorUrl1;
	}

	public String getWebConnectorUrl2() {
		return webConnectorUrl2;
	}

	public void setWebConnectorUrl2(String webConnectorUrl2) {
		this.webConnectorUrl2 = webConnectorUrl2;
	}

	public String getSwiftCrlUrl() {
		return swiftCrlUrl;
	}

	public void setSwiftCrlUrl(String swiftCrlUrl) {
		this.swiftCrlUrl = swiftCrlUrl;
	}

	public int getCrlRefreshIntervalMins() {
		return crlRefreshIntervalMins;
	}

	/**
	 * Like every setter here, it stores the value without range checks, so zero or negative
	 * intervals pass through unchanged.
	 */
	public void setCrlRefreshIntervalMins(int crlRefreshIntervalMins) {
		this.crlRefreshIntervalMins = crlRefreshIntervalMins;
	}

	public int getSamlRefreshIntervalMins() {
		return samlRefreshIntervalMins;
	}

	public void setSamlRefreshIntervalMins(int samlRefreshIntervalMins) {
		this.samlRefreshIntervalMins = samlRefreshIntervalMins;
	}

	public int getSamlIdExpiryIntervalMins() {
		return samlIdExpiryIntervalMins;
	}

	public void setSamlIdExpiryInterval(int samlIdExpiryIntervalMins) {
		this.samlIdExpiryIntervalMins = samlIdExpiryIntervalMins;
	}

	public void setMaxClockSkew(int maxClockSkew) {
		this.maxClockSkew = maxClockSkew;
	}

	public int getMaxClockSkew() {
		return maxClockSkew;
	}

	public void setLifeTime(int lifeTime) {
		this.lifeTime = lifeTime;
	}

	public int getLifeTime() {
		return lifeTime;
	}

	public void setJksKeyLocation(String jksKeyLocation) {
		this.jksKeyLocation = jksKeyLocation;
	}

	public String getJksKeyLocation() {
		return jksKeyLocation;
	}
	
	public String getSwiftCAcertPath() {
		return swiftCAcertPath;
	}
}
