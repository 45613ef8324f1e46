// Stand-in for the time-series InsertType enum, written from its callers in this project.
package lansaren.timebase.api.messages.universal;

public enum InsertType { ADD_BACK }
