// Stand-in for the execution server's MultiLegReportingType enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum MultiLegReportingType {
    MULTI_LEG_SECURITY, INDIVIDUAL_LEG_SECURITY
}
