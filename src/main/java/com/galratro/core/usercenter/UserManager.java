/*
 * Singleton holding the current UnionUserInfo; it is null until setUserInfo is called, and nothing
 * here synchronises access.
 */
package com.galratro.core.usercenter;

import com.galratro.core.common.bean.UnionUserInfo;

/**
 * Holds the logged-in user (set after the server login) for the rest of the SDK.
 */
public class UserManager {
    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final UserManager sInstance = new UserManager();
    private UnionUserInfo mUserInfo;

    public static UserManager getInstance() {
        return sInstance;
    }

    private UserManager() {
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
