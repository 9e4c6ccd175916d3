/*
 * Periodically removes entries from the shared SAMLIdMap whose timestamp is older than
 * WebAccessUtil.samlIdExpiry minutes, or whose info map is absent. One instance is handed out by
 * getInstance. The inherited start cancels any earlier timers and calls createTimer, which
 * schedules processTimer at a fixed rate from the moment it is called.
 */
package com.ellaria.timer;

import com.ellaria.webaccess.SAMLIdMap;
import com.ellaria.webaccess.ServerConsts;
import com.ellaria.webaccess.WebAccessUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * IDPSAMLIdRefreshBean
 * This thread is invoked periodically to remove expired idp saml Id's from the Map - SAMLIdMap. 
 */
public class IdpSAMLIdRefreshBean extends TimerJobImpl implements IdpSAMLIdRefresh
{
  ////////////////////////////////////////////////////////////////
  // Members
  private static Logger sLogger = Logger.getLogger(IdpSAMLIdRefreshBean.class);  

  /**
   * Lazily created by getInstance, whose synchronized modifier stops two first calls from each
   * building an instance.
   */
  private static IdpSAMLIdRefreshBean _self = null;

  ////////////////////////////////////////////////////////////////
  // Methods


  public static synchronized IdpSAMLIdRefresh getInstance() {    
    if (_self == null) {
      _self = new IdpSAMLIdRefreshBean();
    }
    
    return _self;
  }


  /** Creates a timer firing immediately and then every interval minutes */
  @Override
  protected void createTimer(int interval) {
	  // Converts minutes to milliseconds, so an interval of 5 gives 300000 ms. The zero initial
	  // delay makes the first sweep run at once.
	  createTimer(0, interval * 60 * 1000, null);
  }


  /** Removes SAML Ids that are older than the configured expiry or have no info */
  @Override
  protected boolean processTimer(Serializable data) {
    boolean hasFailed = false;
    sLogger.trace("ENTERING IdpSAMLIdRefreshBean processTimer(), data=" + data);

    try {	
    	// Seconds since the epoch, because stored timestamps are parsed as seconds and compared
    	// with expiry minutes times 60.
    	long currentTime = (new Date().getTime()/1000);    	
		HashMap<String, String> samlInfoMap; 
		HashMap<String, HashMap<String, String>> idpSAMLMap = SAMLIdMap.getInstance().getSAMLIdMap();
	    // getSAMLIdMap returns the live map, so keys are copied first. deleteSAMLId can then
	    // remove entries during the loop without breaking iteration over the key set.
	    List<String> tokens = new ArrayList<String>();
		String idCreateTime = null;
	   		
	    for(String key : idpSAMLMap.keySet()){
    		tokens.add(key);
	    }
		sLogger.trace("Map count : " + tokens.size());
	    for(String token: tokens){
			// Per-token try: an entry whose timestamp fails to parse is logged and left in place,
			// and the loop goes on to the next key.
			try {
				if(idpSAMLMap.get(token) != null) {
					samlInfoMap = idpSAMLMap.get(token);
					idCreateTime = samlInfoMap.get(ServerConsts.SAML_TimeStamp);
					sLogger.trace("SAML Id createTime : " + idCreateTime + ", SAML Id : " + token);		    		
		    		// Example: with an expiry of 10 the limit is 600 s; created at 1000 and now
		    		// 1500 gives 500, so the entry is kept. At 1700 the age is 700 and it is
		    		// removed. An empty timestamp is always removed.
		    		if((!idCreateTime.isEmpty()) && (((currentTime - Long.parseLong(idCreateTime)) <= (WebAccessUtil.samlIdExpiry * 60)))){
						continue;
		    		}
		    		sLogger.info("Removing SAML Id entry : " + token + ", created @ " + idCreateTime);
	        		SAMLIdMap.getInstance().deleteSAMLId(token); 
				} 
				else {
					// A key mapped to a null info map has nothing to date it by, so it is dropped.
					sLogger.info("Removing SAML Id entry : " + token + " , Timestamp is null");
        			SAMLIdMap.getInstance().deleteSAMLId(token);
				}
			} catch (Exception e) {
				sLogger.error("Exception in refreshing the SAMLIdMap token : " + e.getMessage());
			}
		}			   
    } catch (Exception ce) {
      sLogger.error("Exception in refreshing the SAMLIdMap : " + ce.getMessage());
      hasFailed = true;
    }
    
    // True only when the outer block failed; TimerJobImpl.onTimeout ignores this value.
    return hasFailed;
  }
}
