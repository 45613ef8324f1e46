// Stand-in for the execution server's SyntheticLeg, written from its callers in this project.
package lansaren.ember.message.smd;

public class SyntheticLeg {
    private CharSequence symbol;
    private double ratio;

    public CharSequence getSymbol() { return symbol; }

    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public double getRatio() { return ratio; }

    public void setRatio(double ratio) { this.ratio = ratio; }
}
