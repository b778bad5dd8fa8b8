/*
 * Holds one user id and device id pair; both are set in the constructor and can only be read back,
 * since the class has no setters.
 */
package com.seldania.sanscreen.server.userregister;

public class UserRegister {
    private Long userId;

    private Long deviceId;

    public UserRegister(Long userId, Long deviceId) {
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public Long getUserId() {
        return userId;
    }
}
