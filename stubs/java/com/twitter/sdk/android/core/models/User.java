// Stands in for Twitter Kit's User model: the account a session belongs to.
package com.twitter.sdk.android.core.models;

/**
 * Holds only nine of the fields of Twitter Kit's User, which also carries others such as
 * followersCount.
 */
public class User {

    public final String idStr;
    public final String name;
    public final String screenName;
    public final String email;
    public final String profileImageUrl;
    public final String profileBannerUrl;
    public final String createdAt;
    public final String description;
    public final int friendsCount;

    public User(String idStr, String name, String screenName, String email, String profileImageUrl,
                String profileBannerUrl, String createdAt, String description, int friendsCount) {
        this.idStr = idStr;
        this.name = name;
        this.screenName = screenName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        this.profileBannerUrl = profileBannerUrl;
        this.createdAt = createdAt;
        this.description = description;
        this.friendsCount = friendsCount;
    }
}
