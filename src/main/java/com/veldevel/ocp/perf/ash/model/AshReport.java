/*
 * Gathers the sections of one ASH report into one object: description, basic information, wait
 * events, load profile, SQL, sessions and activity over time. The test reads this object back from
 * JSON.
 */
package com.veldevel.ocp.perf.ash.model;

import lombok.Data;

@Data
public class AshReport {

    private AshReportDescription description;

    private BasicInformation basicInformation;

    private TopWaitEvent topWaitEvent;

    private LoadProfile topLoadProfile;

    private TopSql topSql;

    private TopSession topSession;

    private ActivityOverTime activityOverTime;
}
