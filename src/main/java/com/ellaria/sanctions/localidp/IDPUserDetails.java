/*
 * Holds one local IdP account as a serializable Principal: a user id, a display name, a DN that
 * serves as the principal name, a BIC and a role list, all set at construction and only read
 * afterwards.
 */
package com.ellaria.sanctions.localidp;

import java.io.Serializable;
import java.security.Principal;
import java.util.List;

public class IDPUserDetails implements Principal, Serializable {

    private static final long serialVersionUID = 629332350064855026L;
    // --- Attributes
    protected String suid;
    protected String userName;
    protected String dn;
    protected String bic;
    /**
     * Stored as passed, not copied, so the caller's list and this object see the same changes.
     */
    protected List<String> roles;

    // --- Constructors
    public IDPUserDetails() {
    }

    public IDPUserDetails(String suid, String userName, String dn,
            String bic, List<String> roles) {
        this.suid=suid;
        this.userName=userName;
        this.dn = dn;
        this.bic = bic;
        this.roles=roles;
    }
   
    /**
     * The principal name is the DN, not userName; AuthnEngineHandler sorts accounts by this value.
     */
    @Override
    public String getName() {
        return dn;
    }
    public String getSuid(){
        return suid;
    }
    public String getUserName(){
        return userName;
    }

    
    public String getBic() {
        return bic;
    }

    public List<String> getRoles() {
        return roles;
    }


}
