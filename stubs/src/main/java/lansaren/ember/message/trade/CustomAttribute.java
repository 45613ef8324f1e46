// Stand-in for the execution server's CustomAttribute, written from its callers in this project.
package lansaren.ember.message.trade;

public interface CustomAttribute {
    int getKey();

    CharSequence getValue();
}
