// Stand-in for the quoteflow library's L3ReduceType, written from its callers in this project.
package lansaren.quoteflow.l3l2converter.interfaces;

public enum L3ReduceType { L2 }
