// Stand-in for VK ID's access token (com.vk.id:vkid 1.x, not served by the registries here).
package com.vk.id;

public class AccessToken {
    private final String token;
    private final long userID;
    private final long expireTime;
    private final VKIDUser userData;

    public AccessToken(String token, long userID, long expireTime, VKIDUser userData) {
        this.token = token;
        this.userID = userID;
        this.expireTime = expireTime;
        this.userData = userData;
    }

    public String getToken() {
        return token;
    }

    public long getUserID() {
        return userID;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public VKIDUser getUserData() {
        return userData;
    }
}
