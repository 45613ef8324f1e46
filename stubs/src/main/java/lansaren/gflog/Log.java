// Stand-in for the gflog logging library's Log, written from its callers in this project.
package lansaren.gflog;

import lansaren.anvil.util.codec.AlphanumericCodec;

import java.io.PrintStream;

/** Prints one line per entry: {@code LOG <LEVEL> <text>}. */
public class Log {
    private final PrintStream out;

    public Log(PrintStream out) {
        this.out = out;
    }

    public boolean isEnabled(LogLevel level) {
        return true;
    }

    public Entry trace(String template) { return new Entry(LogLevel.TRACE, template); }
    public Entry info(String template) { return new Entry(LogLevel.INFO, template); }
    public Entry warn(String template) { return new Entry(LogLevel.WARN, template); }
    public Entry error(String template) { return new Entry(LogLevel.ERROR, template); }
    public Entry fatal(String template) { return new Entry(LogLevel.FATAL, template); }
    public Entry info() { return new Entry(LogLevel.INFO, null); }
    public Entry error() { return new Entry(LogLevel.ERROR, null); }

    /** A template entry (%s filled by with/withAlphanumeric in order, printed once the last is filled) or, without template, a builder printed by commit(). */
    public final class Entry {
        private final LogLevel level;
        private final String template;
        private final StringBuilder text = new StringBuilder();
        private int pos;

        Entry(LogLevel level, String template) {
            this.level = level;
            this.template = template;
            if (template != null)
                advance();
        }

        public Entry with(Object value) {
            text.append(value);
            if (template != null && pos >= 0)
                advance();
            return this;
        }

        public Entry withAlphanumeric(long value) {
            return with(AlphanumericCodec.decode(value));
        }

        public Entry append(Object value) {
            text.append(value);
            return this;
        }

        public void commit() {
            out.println("LOG " + level + " " + text);
        }

        private void advance() {
            int next = template.indexOf("%s", pos);
            if (next < 0) {
                text.append(template, pos, template.length());
                pos = -1;
                commit();
            } else {
                text.append(template, pos, next);
                pos = next + 2;
            }
        }
    }
}
