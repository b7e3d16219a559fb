/*
 * Lists a tenant's resource configuration per server: zone, address, replica type, unit
 * configuration and memstore limits.
 */
package com.veldevel.ocp.perf.ash.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class TenantResourceConfig {

    private List<TenantResourceConfigInServer> tenantResourceConfigInServerList;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TenantResourceConfigInServer {

        private String zone;

        private String ip;

        private String replicaType;

        private String unitConfigStr;

        /**
         * memstoreLimitByte is a primitive and reads 0 when unset, whereas activeMemstoreLimitByte
         * can be null.
         */
        private long memstoreLimitByte;

        private Long activeMemstoreLimitByte;
    }
}
