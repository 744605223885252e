/*
 * Adds the login answer's payload, typed as UserInfo, to the shared ret and msg fields.
 */
package com.ms.mss.network.model;

import com.ms.mss.member.UserInfo;

/**
 * The data is stored as the login's JSON and read back as UserInfo, so it has UserInfo's keys.
 */
public class LoginResponse extends BaseResponse {
    public UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
