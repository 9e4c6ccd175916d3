package com.ellaria.webaccess;

/**
 * This class is used to get the information of the different platforms.
 */
public enum Platform {
	/** IBM AIX platform. */
	AIX("aix", "unix"),	
	/** Sun Solaris platform. */
	SOLARIS("sun", "unix"),	
	/** Linux platform. */
	LINUX("linux", "unix"),	
	/** Windows platform. */
	WINDOWS("win", "windows"),	
	/** Other platforms. */
	OTHER("", "unix");
	
	private final String name;
	private final String familly;
	
	/**
	 * Cached after the first call. Access is unsynchronized, so concurrent first calls may each
	 * compute it, always with the same result.
	 */
	private static Platform platform = null;
	
	Platform(String name, String familly) {
		this.name = name;
		this.familly = familly;
	}
	
	/**
	 * gets the platform name
	 * @return the platform name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * gets the familly name
	 */
	public String getFamilly() {
		return familly;
	}
	
	/**
	 * Returns the server platform.  
	 * @return platform
	 */
	public static Platform get() { 
		if (platform != null) {
			return platform;
		}
		// Matched by prefix on the lowercased os.name, e.g. "SunOS" maps to SOLARIS. Anything
		// unmatched is OTHER, in the unix family.
		String osName = System.getProperty("os.name").toLowerCase(); 
		if (osName.startsWith("aix")) {
			platform = AIX;
		} else if (osName.startsWith("sunos")) {
			platform = SOLARIS;
		} else if (osName.startsWith("linux")) {
			platform = LINUX;
		} else if (osName.startsWith("windows")) {
			platform = WINDOWS;
		} else {
			platform = OTHER;
		}
		return platform;
	}
}
