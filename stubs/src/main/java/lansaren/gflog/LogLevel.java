// Stand-in for the gflog logging library's LogLevel, written from its callers in this project.
package lansaren.gflog;

public enum LogLevel {
    TRACE, INFO, WARN, ERROR, FATAL
}
