/*
 * A chat item that can only be made through the nested Builder, because the constructor is private
 * and the class has no setters. A Builder is created with its type, optional fields are chained
 * in, and build() copies them into a fresh Message that the getters then expose. One class covers
 * text, log lines, file offers, speak requests and poll events, told apart by the type code.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.object;

import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjInforUser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjMetadata;

public class Message {

    private String mUsername;
    private String mUserID;
    private String mMessage;
    private int mType;
    private boolean mIsMe = false;
    private ObjMetadata mObjMetadata;
    private ObjInforUser mObjInforUser;
    private int mPosition;

    /**
     * Type codes 0 to 7 are passed to the Builder; build() does not check that a code is one of
     * them.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_LOG = 1;
    public static final int TYPE_ACTION = 2;
    public static final int TYPE_SENDFILE = 3;
    public static final int TYPE_WANTSPEAK = 4;
    public static final int TYPE_STARTPOLL = 5;
    public static final int TYPE_CLOSEPOLL = 6;
    public static final int TYPE_SETPOLL = 7;


    private Message() {
    }

    public int getPosition() {
        return mPosition;
    }

    public int getType() {
        return mType;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean getIsMe() {
        return mIsMe;
    }

    public ObjMetadata getObjMetadata() {
        return mObjMetadata;
    }

    public ObjInforUser getmObjInforUser() {
        return mObjInforUser;
    }

    public String getmUserID() {
        return mUserID;
    }


    /**
     * Fields left unset keep Java defaults in the built Message: null for strings and objects,
     * false for isMe and 0 for position. Example: new
     * Builder(TYPE_SENDFILE).objMetadata(m).position(3).build() gives type 3, position 3 and a
     * null message text.
     */
    public static class Builder {

        /**
         * Final, so a Builder's type is fixed when it is constructed and cannot be changed by
         * chaining.
         */
        private final int mType;
        private String mUsername;
        private String mUserID;
        private String mMessage;
        private boolean mIsMe;
        private ObjMetadata mObjMetadata;
        private ObjInforUser mObjInforUser;
        private int mPosition;

        public Builder(int type) {
            mType = type;
        }

        public Builder username(String username) {
            mUsername = username;
            return this;
        }

        public Builder userId(String userId) {
            mUserID = userId;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder isMe(boolean isMe) {
            mIsMe = isMe;
            return this;
        }

        public Builder objMetadata(ObjMetadata ObjMetadata) {
            mObjMetadata = ObjMetadata;
            return this;
        }

        public Builder objInforUser(ObjInforUser objInforUser) {
            mObjInforUser = objInforUser;
            return this;
        }

        public Builder position(int position) {
            mPosition = position;
            return this;
        }

        /**
         * Each call creates a new Message, so one Builder can produce several messages that share
         * the same values.
         */
        public Message build() {
            Message message = new Message();
            message.mType = mType;
            message.mUsername = mUsername;
            message.mUserID = mUserID;
            message.mMessage = mMessage;
            message.mIsMe = mIsMe;
            message.mObjMetadata = mObjMetadata;
            message.mObjInforUser = mObjInforUser;
            message.mPosition = mPosition;
            return message;
        }
    }
}
