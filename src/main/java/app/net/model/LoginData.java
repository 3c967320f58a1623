/*
 * Login reply payload with session token, user uuid and username.
 */
package app.net.model;

import java.io.Serializable;

public class LoginData implements Serializable {
    public String token;
    public String uuid;
    public String username;
}
