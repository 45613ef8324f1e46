/*
 * Carries four window sizes: one in time and one in message count for the window after, and the
 * same pair for the window before. MatchingEngineFactory builds one from its own fields and hands
 * it to the engine next to the matcher settings.
 */
package lansaren.ember.quoteflow.common;

public class L3ConverterSettings {

    public L3ConverterSettings(long sizeOfWindowAfterInTime, int sizeOfWindowAfterInMessages, long sizeOfWindowBeforeInTime, int sizeOfWindowBeforeInMessages) {
        this.sizeOfWindowAfterInTime = sizeOfWindowAfterInTime;
        this.sizeOfWindowAfterInMessages = sizeOfWindowAfterInMessages;
        this.sizeOfWindowBeforeInTime = sizeOfWindowBeforeInTime;
        this.sizeOfWindowBeforeInMessages = sizeOfWindowBeforeInMessages;
    }

    /**
     * Java runs these initializers before the constructor body, so the constructor's arguments
     * always overwrite them and the value 100 never survives construction through the one
     * constructor here.
     */
    private long sizeOfWindowAfterInTime = 100;
    private int sizeOfWindowAfterInMessages = 100;
    private long sizeOfWindowBeforeInTime = 100;
    private int sizeOfWindowBeforeInMessages = 100;

    public long getSizeOfWindowAfterInTime() {
        return sizeOfWindowAfterInTime;
    }

    public void setSizeOfWindowAfterInTime(long sizeOfWindowAfterInTime) {
        this.sizeOfWindowAfterInTime = sizeOfWindowAfterInTime;
    }

    public int getSizeOfWindowAfterInMessages() {
        return sizeOfWindowAfterInMessages;
    }

    public void setSizeOfWindowAfterInMessages(int sizeOfWindowAfterInMessages) {
        this.sizeOfWindowAfterInMessages = sizeOfWindowAfterInMessages;
    }

    public long getSizeOfWindowBeforeInTime() {
        return sizeOfWindowBeforeInTime;
    }

    public void setSizeOfWindowBeforeInTime(long sizeOfWindowBeforeInTime) {
        this.sizeOfWindowBeforeInTime = sizeOfWindowBeforeInTime;
    }

    public int getSizeOfWindowBeforeInMessages() {
        return sizeOfWindowBeforeInMessages;
    }

    public void setSizeOfWindowBeforeInMessages(int sizeOfWindowBeforeInMessages) {
        this.sizeOfWindowBeforeInMessages = sizeOfWindowBeforeInMessages;
    }
}
