/*
 * Holds the settings for a simulated trade algorithm and builds one simulator instance from them
 * on each create call. Setters fill the fields first, and create then reads their values at that
 * moment. Four window sizes are packed into one L3ConverterSettings object, and every other field
 * is passed to the QuoteFlowTradeSimulator constructor as is. Fields left unset keep the defaults
 * written on them, or null, false or zero when there is none.
 */
package lansaren.ember.quoteflow.sim;

import lansaren.anvil.util.annotation.Optional;
import lansaren.ember.quoteflow.common.L3ConverterSettings;
import lansaren.ember.service.algorithm.AbstractAlgorithmFactory;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.algorithm.DMA;
import lansaren.quoteflow.trading.ExecutionMode;
import lansaren.quoteflow.trading.StopOrdersExecutionMode;

@DMA
public class QuoteFlowTradeSimulatorFactory extends AbstractAlgorithmFactory
{
    /**
     * These four window sizes reach the simulator only through L3ConverterSettings, and in a fixed
     * order: after-time, after-messages, before-time, then before-messages. Each one defaults to
     * 100, so with no setter called create builds L3ConverterSettings(100, 100, 100, 100).
     */
    private long sizeOfWindowAfterInTime = 100;
    private int sizeOfWindowAfterInMessages = 100;
    private long sizeOfWindowBeforeInTime = 100;
    private int sizeOfWindowBeforeInMessages = 100;

    /**
     * This string and copiedCustomAttributes are handed to the simulator unparsed, so their format
     * is checked there and not here; both stay null unless set.
     */
    @Optional
    private String eligibleOrderParameters = null;
    @Optional
    private String copiedCustomAttributes = null;

    @Optional
    private String exchangeMapping = null;

    /**
     * Passed through with no range check, so a zero or negative limit reaches the simulator
     * unchanged.
     */
    @Optional
    private int symbolsLimit = 25;

    @Optional
    private boolean local = true;

    /**
     * Has no initializer, so it is false until set.
     */
    @Optional
    private boolean supportLegacyMarketDataFormat;

    @Optional
    private boolean supportL1DataFormat = false;

    /**
     * The setter does no null check, so a null mode set here is passed to the simulator instead of
     * PESSIMISTIC.
     */
    @Optional
    private ExecutionMode executionMode = ExecutionMode.PESSIMISTIC;

    @Optional
    private boolean processHistoricalData = false;

    @Optional
    private StopOrdersExecutionMode stopOrdersExecutionMode = StopOrdersExecutionMode.EXECUTE_BY_OPPOSITE_SIDE_PRICE;

    @Optional
    private boolean useClassicSimulator = false;

    @Optional
    private boolean generateExecutionForLegs = true;

    public void setCopiedCustomAttributes(String copiedCustomAttributes) {
        this.copiedCustomAttributes = copiedCustomAttributes;
    }

    public String getCopiedCustomAttributes() {
        return copiedCustomAttributes;
    }

    public String getExchangeMapping() {
        return exchangeMapping;
    }

    public void setExchangeMapping(String exchangeMapping) {
        this.exchangeMapping = exchangeMapping;
    }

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

    /**
     * Null unless set; create passes it through without supplying a default distribution.
     */
    @Optional
    private UniformDistributionParameters latencies = null;

    public UniformDistributionParameters getLatencies()
    {
        return latencies;
    }

    public void setLatencies(UniformDistributionParameters latencies)
    {
        this.latencies = latencies;
    }

    /**
     * Null unless set; create passes it through without supplying default simulator settings.
     */
    @Optional
    private QuoteFlowSimulatorSettings simulatorSettings = null;

    public QuoteFlowSimulatorSettings getSimulatorSettings() {
        return simulatorSettings;
    }

    public void setSimulatorSettings(QuoteFlowSimulatorSettings simulatorSettings) {
        this.simulatorSettings = simulatorSettings;
    }

    public String getEligibleOrderParameters() {
        return eligibleOrderParameters;
    }

    public void setEligibleOrderParameters(String eligibleOrderParameters) {
        this.eligibleOrderParameters = eligibleOrderParameters;
    }

    public boolean isSupportLegacyMarketDataFormat() {
        return supportLegacyMarketDataFormat;
    }

    public void setSupportLegacyMarketDataFormat(boolean supportLegacyMarketDataFormat) {
        this.supportLegacyMarketDataFormat = supportLegacyMarketDataFormat;
    }

    public boolean isSupportL1DataFormat() {
        return supportL1DataFormat;
    }

    public void setSupportL1DataFormat(boolean supportL1DataFormat) {
        this.supportL1DataFormat = supportL1DataFormat;
    }

    public int getSymbolsLimit() {
        return symbolsLimit;
    }

    public void setSymbolsLimit(int symbolsLimit) {
        this.symbolsLimit = symbolsLimit;
    }

    public void setExecutionMode(ExecutionMode executionMode) {
        this.executionMode = executionMode;
    }

    public ExecutionMode getExecutionMode() {
        return executionMode;
    }

    public void setProcessHistoricalData(boolean processHistoricalData) {
        this.processHistoricalData = processHistoricalData;
    }

    public boolean isProcessHistoricalData() {
        return processHistoricalData;
    }

    public void setStopOrdersExecutionMode(StopOrdersExecutionMode stopOrdersExecutionMode) {
        this.stopOrdersExecutionMode = stopOrdersExecutionMode;
    }

    public StopOrdersExecutionMode getStopOrdersExecutionMode() {
        return stopOrdersExecutionMode;
    }

    public void setUseClassicSimulator(boolean useClassicSimulator) {
        this.useClassicSimulator = useClassicSimulator;
    }

    public boolean isUseClassicSimulator() {
        return useClassicSimulator;
    }

    public void setGenerateExecutionForLegs(boolean generateExecutionForLegs) {
        this.generateExecutionForLegs = generateExecutionForLegs;
    }

    public boolean isGenerateExecutionForLegs() {
        return generateExecutionForLegs;
    }

    /**
     * Each call builds a new simulator and a new L3ConverterSettings from the fields as they
     * stand, so a setter called afterwards affects only later calls. The constructor arguments are
     * positional and several share a type: the booleans, the strings, and the long and int window
     * values. Reordering any of them still compiles but silently swaps settings.
     */
    @Override
    public Algorithm create(final AlgorithmContext context)
    {
        // The window values go in after-pair first, then before-pair, and must match the parameter
        // order of L3ConverterSettings, because two longs and two ints swapped within a pair would
        // still compile.
        return new QuoteFlowTradeSimulator(context, new L3ConverterSettings(sizeOfWindowAfterInTime, sizeOfWindowAfterInMessages,sizeOfWindowBeforeInTime, sizeOfWindowBeforeInMessages),
                simulatorSettings, eligibleOrderParameters, latencies, supportLegacyMarketDataFormat, exchangeMapping, symbolsLimit, local, executionMode, copiedCustomAttributes, processHistoricalData, stopOrdersExecutionMode, supportL1DataFormat, useClassicSimulator, generateExecutionForLegs);
    }
}
