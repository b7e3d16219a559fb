/*
 * Keys for task arguments; getValue gives the lower-case name, e.g. REPORT_ID becomes report_id.
 */
package com.veldevel.ocp.core.task.common;

public enum ContextKey {
    CLUSTER_IDS, ASH_ITEM_NAMES, REPORT_ID, REPORT_NAME, REPORT_DESCRIPTION,
    CLUSTER_ID, TENANT_ID, OB_CLUSTER_ID, OB_TENANT_ID, CLUSTER_NAME, BEGIN_TIME_US, END_TIME_US;

    public String getValue() {
        return name().toLowerCase();
    }
}
