// Stand-in for the execution server's TimeInForce enum, written from its callers in this project.
package lansaren.ember.message.trade;

public enum TimeInForce {
    DAY, GOOD_TILL_CANCEL, GOOD_TILL_DATE, IMMEDIATE_OR_CANCEL, FILL_OR_KILL, AT_THE_OPENING, AT_THE_CLOSE,
    GOOD_TILL_CROSSING
}
