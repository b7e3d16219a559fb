/*
 * Tenant compatibility modes; MYSQL is the only one declared.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum TenantMode {
    MYSQL
}
