// Stand-in for the Facebook SDK's access token (sign-in is not rebuilt): nobody signs in, so there
// is no current token.
package com.facebook;

public class AccessToken
{
    private String userId;

    public static AccessToken getCurrentAccessToken()
    {
        return null;
    }

    public String getUserId()
    {
        return userId;
    }
}
