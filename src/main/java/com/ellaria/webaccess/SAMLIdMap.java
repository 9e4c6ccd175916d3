package com.ellaria.webaccess;

import java.util.HashMap;

/**
 * The SAMLIdMap class is an in-memory pool of SAML Id's requested by SP's, each mapped to its 
 * associated info. 
 */
public class SAMLIdMap 
{
	private static SAMLIdMap _mInstance = null;
	
	/**
	 * Static map behind the singleton. The instance methods all lock on that one instance.
	 */
	private static HashMap<String, HashMap<String,String>> samlIdMap = null;

	/** Constructor */
	private SAMLIdMap() {
		samlIdMap = new HashMap<String, HashMap<String,String>>();
		samlIdMap.clear();
	}
	
	/**
	 * Gets an instance of SAMLIdMap
	 * @return SAMLIdMap
	 */
	public static synchronized SAMLIdMap getInstance() {		
		if (_mInstance == null) {
			_mInstance = new SAMLIdMap();			    
		}
			
		return _mInstance;
	}

	/**
	 * Create SAML Id in the MAP
	 * @param samlReqId
	 * @param infoMap
	 */
	public synchronized void createSAMLId(String samlReqId , HashMap<String,String> infoMap) {
		// An existing id is replaced.
		samlIdMap.put(samlReqId, infoMap);
	}

	/**
	 * Remove SAML Id from the SAMLIdMap
	 * @param samlReqId
	 */	
	public synchronized void deleteSAMLId(String samlReqId) {
		samlIdMap.remove(samlReqId);		
	}
	
	/**
	 * Get SAML Info using key
	 * @param samlReqId
	 */
	public synchronized HashMap<String,String> getSAMLId(String samlReqId) {
		return samlIdMap.get(samlReqId);		
	}
	
	/**
	 * Get the whole SAML Id map
	 */
	public synchronized HashMap<String, HashMap<String,String>> getSAMLIdMap() {
		// Returns the live map, not a copy, so callers read and change it outside this lock.
		return samlIdMap;		
	}
	
}
