/*
 * Employee organization bean with an id, a name and role ids, bound from JSON.
 */
package com.ckr.network.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 员工所在组织
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrganizationResult {
    public long orgId;
    public String orgName;
    /**
     * Private, so Jackson binds it through getRoleIds and setRoleIds; its Long elements match the
     * body type of UserService.getPermissions.
     */
    private List<Long> roleIds;

    public List<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<Long> roleIds) {
        this.roleIds = roleIds;
    }
}
