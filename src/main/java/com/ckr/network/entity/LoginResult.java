/*
 * Login response bean that Jackson binds through its getters and setters, since every field is
 * private; unknown JSON keys are ignored.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 登录结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResult {
    /**
     * String fields stay null when their key is absent.
     */
    private String userName;
    private String phone;
    private String jwtToken;
    private String dbid;
    /**
     * Primitive int and boolean fields keep 0 and false when their key is absent.
     */
    private int userType;
    private String serviceProductCode;
    private String sourceFrom;
    /**
     * Jackson reads this field through isIsPassPortAccount and setIsPassPortAccount, whose names
     * yield the property isPassPortAccount, matching the field.
     */
    private boolean isPassPortAccount;
    /**
     * The other booleans use plain is-getters, so hasMoreAccount, orderService, login and
     * experience map to JSON keys of the same names.
     */
    private boolean hasMoreAccount;
    private boolean orderService;
    private boolean login;
    private boolean experience;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getServiceProductCode() {
        return serviceProductCode;
    }

    public void setServiceProductCode(String serviceProductCode) {
        this.serviceProductCode = serviceProductCode;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public boolean isIsPassPortAccount() {
        return isPassPortAccount;
    }

    public void setIsPassPortAccount(boolean isPassPortAccount) {
        this.isPassPortAccount = isPassPortAccount;
    }

    public boolean isHasMoreAccount() {
        return hasMoreAccount;
    }

    public void setHasMoreAccount(boolean hasMoreAccount) {
        this.hasMoreAccount = hasMoreAccount;
    }

    public boolean isOrderService() {
        return orderService;
    }

    public void setOrderService(boolean orderService) {
        this.orderService = orderService;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isExperience() {
        return experience;
    }

    public void setExperience(boolean experience) {
        this.experience = experience;
    }
}
