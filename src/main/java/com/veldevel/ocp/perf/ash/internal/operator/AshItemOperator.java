package com.veldevel.ocp.perf.ash.internal.operator;

import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;

/**
 * One section of an ASH report, a bean named by name().
 */
public interface AshItemOperator<T> {

    /**
     * Must equal the bean's name, since operators are found by it.
     */
    String name();

    /**
     * The section's key in the report JSON.
     */
    String reportKey();

    T generateReport(GenerateAshReportContext context);
}
