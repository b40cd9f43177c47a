package com.cytario.paloaltoinspectionrequest;

import java.io.Serializable;

/*UserDetails Class to store the agency login;
 * Common.serializeUserDetails writes it to a file and deSerializeUserDetails reads it back*/

public class UserDetails implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The access token sent as the Authorization header. AccelaApis reads the field directly.
     */
    public String token = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
