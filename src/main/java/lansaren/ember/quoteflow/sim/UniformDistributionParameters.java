package lansaren.ember.quoteflow.sim;

/**
 * Bounds of a uniform distribution, in seconds: the simulator draws each latency from [minValue,
 * maxValue). Both are zero until the setters are called.
 */
public class UniformDistributionParameters {

    private double              minValue;
    private double              maxValue;


    public UniformDistributionParameters() {
    }

    public double       getMinValue() {
        return minValue;
    }


    public void         setMinValue(double minValue) {
        this.minValue = minValue;
    }


    public double       getMaxValue() {
        return maxValue;
    }


    public void         setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
}
