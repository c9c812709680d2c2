/*
 * Holds a user's profile strings: id, user name, first and last name, email, display name, avatar
 * and language. The fields have no initializer, so they start null rather than empty. They are
 * package-private, so code in the same package can read or write them without the accessors.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects;

public class UserInfo {
    String UserID;
    String Username;
    String FirstName;
    String LastName;
    String Email;
    String DisplayName;
    String Avatar;
    String Language;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        Avatar = avatar;
    }

    /**
     * Returns the stored language in lower case, so "EN" becomes "en". A null language is returned
     * as null instead of throwing.
     */
    public String getLanguage() {
        return Language!=null?Language.toLowerCase():null;
    }

    public void setLanguage(String language) {
        Language = language;
    }
}
