// Stand-in for the time-series QuoteUpdateAction enum (CANCEL removes the level or quote), written from its callers in this project.
package lansaren.timebase.api.messages;

public enum QuoteUpdateAction { MODIFY, CANCEL }
