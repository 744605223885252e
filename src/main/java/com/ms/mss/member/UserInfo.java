/*
 * Mutable record of one user's account data, with public fields mirrored by plain getters and
 * setters. Gson maps JSON keys to field names except where @SerializedName renames one, and @Keep
 * keeps the class and its names intact under shrinking so that this name-based mapping still
 * matches.
 */
package com.ms.mss.member;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UserInfo {
    public String classExpire;
    /**
     * Defaults to "0". Gson builds the object through the no-argument constructor, so this value
     * survives when the JSON omits the key, but an explicit JSON null replaces it.
     */
    public String classType = "0";

    /**
     * The JSON key is "class", a Java keyword that cannot be a field name, so the annotation maps
     * it onto classX.
     */
    @SerializedName("class")
    public String classX;
    /**
     * Primitives here and in deviceNum hold 0 when the JSON omits them, never null.
     */
    public long dataTime;
    public int deviceNum;
    public String email;
    public String inviteCode;
    /**
     * Starts as an empty string instead of null, under the same rules as the classType default.
     */
    public String ip = "";
    public String regDate;
    public String shareLink;
    public String shareToken;
    public String sign;
    public String token;
    public String uid;
    public String userId;
     public String userName;

    public String getClassExpire() {
        return this.classExpire;
    }

    public String getClassType() {
        return this.classType;
    }

    public String getClassX() {
        return this.classX;
    }

    public long getDataTime() {
        return this.dataTime;
    }

    public int getDeviceNum() {
        return this.deviceNum;
    }

    public String getEmail() {
        return this.email;
    }

    public String getInviteCode() {
        return this.inviteCode;
    }

    public String getIp() {
        return this.ip;
    }

    public String getRegDate() {
        return this.regDate;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    public String getShareToken() {
        return this.shareToken;
    }

    public String getSign() {
        return this.sign;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setClassExpire(String classExpire) {
        this.classExpire = classExpire;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public void setClassX(String classX) {
        this.classX = classX;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
