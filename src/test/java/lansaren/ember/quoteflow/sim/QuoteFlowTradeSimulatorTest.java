/*
 * Drives the quoteflow trade simulator end to end through HostRun. Each test builds one text
 * script from the header, settings, instrument updates, leadership and the market-data and order
 * lines, runs it, and checks the printed lines grouped by prefix such as OMS, LOG, ERROR, SESSION
 * or CHANNEL l2. The string constants and small builders are shared across tests, so changing one
 * fixture, such as ETH's commissions or L2_BOOK's levels, changes the expected fills and
 * commissions in many of them. The order of lines inside a script matters: settings come before
 * start, and market data comes before the orders meant to hit it.
 */
package lansaren.ember.quoteflow.sim;

import org.junit.jupiter.api.Test;

import java.util.List;

import static lansaren.ember.quoteflow.HostRun.assertHas;
import static lansaren.ember.quoteflow.HostRun.assertLines;
import static lansaren.ember.quoteflow.HostRun.lines;
import static lansaren.ember.quoteflow.HostRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The quoteflow trade simulator as the server runs it: factory, settings, script lines in, printed lines out. */
class QuoteFlowTradeSimulatorTest {

    /**
     * Script header naming the server SIM and its factory; orders target destinationId=SIM, and
     * SIM is also the exchange reported when no other exchange can be found (see s6).
     */
    private static final String HEAD = "name SIM\nfactory lansaren.ember.quoteflow.sim.QuoteFlowTradeSimulatorFactory\n";
    /**
     * ETHUSD on SIMX with a maker fee of 0.1 and a taker fee of 0.2, in percent. For example, a
     * taker fill of 4 at 101 costs 101 x 4 x 0.2 / 100 = 0.808.
     */
    private static final String ETH = "CurrencyUpdate symbol=ETHUSD exchange=SIMX attributes=makerCommission:0.1,takerCommission:0.2\n";
    /**
     * Starts the server and makes it leader. Orders sent before this line are treated as replayed
     * history rather than live flow.
     */
    private static final String LEADER = "start\nNodeStatusEvent nodeStatus=LEADER\n";
    /**
     * Full two-level book on SIMX: bids 99x5 and 98x10, asks 101x4 and 102x10. A market buy of 6
     * therefore takes 4 at 101 and 2 at 102.
     */
    private static final String L2_BOOK = "PackageHeader symbol=ETHUSD instrumentType=FX packageType=VENDOR_SNAPSHOT\n"
        + "+L2EntryNew level=0 side=BID price=99 size=5 exchangeId=SIMX\n+L2EntryNew level=1 side=BID price=98 size=10 exchangeId=SIMX\n"
        + "+L2EntryNew level=0 side=ASK price=101 size=4 exchangeId=SIMX\n+L2EntryNew level=1 side=ASK price=102 size=10 exchangeId=SIMX\n";
    /**
     * Asks the simulator to shut down; the test uses its response line as a marker between phases
     * of a run.
     */
    private static final String SHUTDOWN = "ShutdownRequest\n";

    /** A package of one L2 level 0 ask. */
    private static String ask(String symbol, String exchange, String price, String size) {
        // Sent as an incremental update at level 0, so it replaces the best ask of that symbol and
        // exchange rather than adding a deeper level.
        return "PackageHeader symbol=" + symbol + " instrumentType=FX packageType=INCREMENTAL_UPDATE\n"
            + "+L2EntryNew level=0 side=ASK price=" + price + " size=" + size + " exchangeId=" + exchange + "\n";
    }

    /** A new order request of source A; rest: side, quantity, order type and whatever else. */
    private static String order(String id, String symbol, String rest) {
        // The rest text is appended as given, so callers must supply the exchangeId, side,
        // quantity and order type they need.
        return "OrderNewRequest sourceId=A destinationId=SIM orderId=" + id + " symbol=" + symbol + " " + rest + "\n";
    }

    /**
     * A null exchange leaves out exchangeId, so the simulator picks the exchange itself; these are
     * always market orders with no time in force.
     */
    private static String buy(String id, String symbol, String exchange, String quantity) {
        return order(id, symbol, (exchange == null ? "" : "exchangeId=" + exchange + " ") + "side=BUY quantity=" + quantity + " orderType=MARKET");
    }

    /**
     * Keeps only the trade reports from a run, so other OMS events do not count in the comparison.
     */
    private static List<String> trades(List<String> out) {
        return lines(out, "OMS OrderTradeReportEvent");
    }

    @Test
    void s1_createWithSettings() {
        // Eligible parameters are order type;time in force pairs joined by '|'. Only attribute 101
        // is copied to events, so 102:y on A1 does not come back.
        List<String> out = run(HEAD + "set eligibleOrderParameters LIMIT;DAY|MARKET;IMMEDIATE_OR_CANCEL\nset copiedCustomAttributes 101\n" + LEADER
            + order("A1", "ETHUSD", "exchangeId=SIMX side=BUY quantity=1 limitPrice=100 orderType=LIMIT timeInForce=DAY attributes=101:x,102:y")
            + order("A2", "ETHUSD", "exchangeId=SIMX side=BUY quantity=1 orderType=MARKET timeInForce=DAY"));
        // No mode is set in this script, yet the log reports PESSIMISTIC.
        assertLines(out, "LOG", "INFO SIM Simulator will be working in PESSIMISTIC mode");
        // A2 uses MARKET with DAY, which is not one of the two listed pairs, so it is rejected
        // with that reason.
        assertLines(out, "OMS",
            "OrderNewEvent orderId=A1 orderStatus=NEW attributes=[{CustomAttribute key=101 value=x}]",
            "OrderRejectEvent orderId=A2 orderStatus=REJECTED reason=Order type MARKET with time in force DAY is not eligible");

        // an entry without ';' fails creation
        out = run(HEAD + "set eligibleOrderParameters LIMIT\nstart\n");
        // The pair is split at ';' without checking that one is there, so a bare LIMIT throws
        // while the server is being created; exactly one such ERROR line is expected.
        assertTrue(lines(out, "ERROR java.lang.StringIndexOutOfBoundsException").size() == 1, String.join("\n", out));
    }

    @Test
    void s2_marketDataFormats() {
        // Each row holds extra settings, the first book, and the update that follows. The same two
        // orders must trade the same way in all four rows, whether the data comes as L2, L1,
        // legacy best bid/offer, or legacy with L1 also enabled.
        String[][] formats = {
            {"", L2_BOOK, "PackageHeader symbol=ETHUSD instrumentType=FX packageType=INCREMENTAL_UPDATE\n"
                + "+L2EntryUpdate level=0 side=ASK action=MODIFY price=100 size=2 exchangeId=SIMX\n"},
            {"set supportL1DataFormat true\n", "PackageHeader symbol=ETHUSD instrumentType=FX packageType=INCREMENTAL_UPDATE\n"
                + "+L1Entry side=BID price=99 size=5 exchangeId=SIMX\n+L1Entry side=ASK price=101 size=4 exchangeId=SIMX\n",
                "PackageHeader symbol=ETHUSD instrumentType=FX packageType=INCREMENTAL_UPDATE\n+L1Entry side=ASK price=100 size=2 exchangeId=SIMX\n"},
            {"set supportLegacyMarketDataFormat true\n", bbo("101", "4"), bbo("100", "2")},
            {"set supportLegacyMarketDataFormat true\nset supportL1DataFormat true\n", bbo("101", "4"), bbo("100", "2")}};
        for (String[] f : formats) {
            // A1 buys all 4 at the first best ask of 101. The update then moves the ask to 100
            // with size 2, and A2 buys those 2. Neither order names an exchange.
            List<String> out = run(HEAD + f[0] + ETH + LEADER + f[1] + buy("A1", "ETHUSD", null, "4") + f[2] + buy("A2", "ETHUSD", null, "2"));
            // Only A1's line is checked for exchangeId=SIMX; the simulator fills in the exchange
            // from the ETH instrument.
            assertLines(out, "OMS OrderTradeReportEvent",
                "orderId=A1 tradeQuantity=4 tradePrice=101 orderStatus=COMPLETELY_FILLED exchangeId=SIMX",
                "orderId=A2 tradeQuantity=2 tradePrice=100 orderStatus=COMPLETELY_FILLED");
        }
    }

    private static String bbo(String offer, String size) {
        // Legacy quote with a fixed 99x5 bid and a variable offer, used both as market data for
        // the legacy format and as the quote source in classic mode.
        return "BestBidOfferMessage symbol=ETHUSD instrumentType=FX bidPrice=99 bidSize=5 offerPrice=" + offer + " offerSize=" + size + " exchangeId=SIMX\n";
    }

    @Test
    void s3_ordersFilledAgainstTheMarket() {
        // A2 rests at 100 below the best ask of 101. A3 rests at 90, far from the market. The
        // incremental ask of 100x3 then arrives and fills A2 only, after which A3 is cancelled.
        List<String> out = run(HEAD + ETH + LEADER + L2_BOOK + buy("A1", "ETHUSD", "SIMX", "6")
            + order("A2", "ETHUSD", "exchangeId=SIMX side=BUY quantity=3 limitPrice=100 orderType=LIMIT timeInForce=DAY")
            + order("A3", "ETHUSD", "exchangeId=SIMX side=BUY quantity=1 limitPrice=90 orderType=LIMIT timeInForce=DAY")
            + ask("ETHUSD", "SIMX", "100", "3")
            + "OrderCancelRequest sourceId=A destinationId=SIM orderId=A3 requestId=R1 symbol=ETHUSD exchangeId=SIMX\n");
        // commission = price x quantity x fee / 100: taker 0.2 for the market order, maker 0.1 for the resting one
        assertLines(out, "OMS",
            "OrderNewEvent orderId=A1 orderStatus=NEW remainingQuantity=6",
            "OrderTradeReportEvent orderId=A1 aggressorSide=ORDER_INITIATOR_IS_AGGRESSOR tradeQuantity=4 tradePrice=101 commission=0.808 orderStatus=PARTIALLY_FILLED",
            "OrderTradeReportEvent orderId=A1 tradeQuantity=2 tradePrice=102 commission=0.408 cumulativeQuantity=6 orderStatus=COMPLETELY_FILLED",
            "OrderNewEvent orderId=A2 orderStatus=NEW",
            "OrderNewEvent orderId=A3 orderStatus=NEW",
            "OrderTradeReportEvent orderId=A2 aggressorSide=ORDER_INITIATOR_IS_PASSIVE tradeQuantity=3 tradePrice=100 commission=0.3 orderStatus=COMPLETELY_FILLED",
            "OrderCancelEvent orderId=A3 orderStatus=CANCELED requestId=R1 destinationId=A sourceId=SIM");
    }

    @Test
    void s3_latencyDelaysRequestsAndEvents() {
        // latencies in seconds: every request and every event waits 1 to 2 s
        List<String> out = run(HEAD + "set latencies.minValue 1\nset latencies.maxValue 2\n" + ETH + LEADER + L2_BOOK
            + buy("A1", "ETHUSD", "SIMX", "1") + "time +1999\n" + SHUTDOWN + "time +2000\n" + SHUTDOWN);
        // Everything from the first shutdown response onward. After 1999 ms no OMS line has
        // appeared yet, because the request and then its events each wait.
        List<String> tail = out.subList(out.indexOf("SHUTDOWN ShutdownResponse serviceId=SIM"), out.size());
        // Nothing may reach the OMS before the marker; with the second wait of 2000 ms the new and
        // trade events follow in the tail.
        assertEquals(List.of(), lines(out.subList(0, out.size() - tail.size()), "OMS"));
        assertLines(tail, "OMS", "OrderNewEvent orderId=A1", "OrderTradeReportEvent orderId=A1 tradeQuantity=1 tradePrice=101");
    }

    @Test
    void latencyKeepsArrivalOrder() {
        // seed 1: A1 draws 1731 ms, A2 a shorter 1410 ms, yet A2 is handled 1 ms after A1; its events follow A1's too
        List<String> out = run(HEAD + "set latencies.minValue 1\nset latencies.maxValue 2\n" + ETH + LEADER + L2_BOOK
            + buy("A1", "ETHUSD", "SIMX", "1") + buy("A2", "ETHUSD", "SIMX", "1") + "time +1730\n" + SHUTDOWN + "time +5000\n");
        // At 1730 ms A1's 1731 ms delay has not yet run out, so no OMS line comes before the first
        // shutdown response.
        assertEquals(List.of(), lines(out.subList(0, out.indexOf("SHUTDOWN ShutdownResponse serviceId=SIM")), "OMS"));
        // The two timestamps differ by 1 ms with A2 later, even though A2 drew the shorter delay.
        assertLines(out, "OMS",
            "OrderNewEvent orderId=A1 timestamp=1767225601731", "OrderTradeReportEvent orderId=A1 timestamp=1767225601731",
            "OrderNewEvent orderId=A2 timestamp=1767225601732", "OrderTradeReportEvent orderId=A2 timestamp=1767225601732");
    }

    @Test
    void s4_exchangeFeeScheduleWinsOverAttributes() {
        // The fee schedule gives a taker fee of 0.05, replacing ETH's attribute of 0.2: 101 x 1 x
        // 0.05 / 100 = 0.0505.
        List<String> out = run(HEAD + ETH + "fees SIMX ETHUSD 0.01 0.05\n" + LEADER + L2_BOOK + buy("A1", "ETHUSD", "SIMX", "1"));
        assertLines(out, "OMS OrderTradeReportEvent", "tradePrice=101 commission=0.0505");
    }

    @Test
    void feeSourceOrderByLocal() {
        // ETH: attributes 0.2 and remote 1; BTC: remote 1 only; XRP: attributes 0.2 only; LTC: none
        String script = ETH + "CurrencyUpdate symbol=BTCUSD exchange=SIMX\n"
            + "CurrencyUpdate symbol=XRPUSD exchange=SIMX attributes=takerCommission:0.2\nCurrencyUpdate symbol=LTCUSD exchange=SIMX\n"
            + "CryptoCurrency symbol=ETHUSD exchange=SIMX makerCommission=0.5 takerCommission=1\n"
            + "CryptoCurrency symbol=BTCUSD exchange=SIMX makerCommission=0.5 takerCommission=1\n" + LEADER;
        // Each symbol gets a 100x10 ask and a market buy of 1 whose order id is the symbol itself,
        // so a commission equals its taker percentage: 0.2 gives 0.2 and 1 gives 1.
        for (String symbol : new String[] {"ETHUSD", "BTCUSD", "XRPUSD", "LTCUSD"})
            script += ask(symbol, "SIMX", "100", "10") + buy(symbol, symbol, null, "1");
        // With the default local setting, instrument attributes win over the remote CryptoCurrency
        // fees. The remote fee is used only when attributes are absent, and with neither source
        // the commission is 0.
        assertLines(run(HEAD + script), "OMS OrderTradeReportEvent",
            "orderId=ETHUSD commission=0.2", "orderId=BTCUSD commission=1", "orderId=XRPUSD commission=0.2", "orderId=LTCUSD commission=0");
        // With local false the remote fee wins for ETH (1 instead of 0.2); the other three keep
        // their results, since each has at most one source.
        assertLines(run(HEAD + "set local false\n" + script), "OMS OrderTradeReportEvent",
            "orderId=ETHUSD commission=1", "orderId=BTCUSD commission=1", "orderId=XRPUSD commission=0.2", "orderId=LTCUSD commission=0");
    }

    @Test
    void exchangeMapping() {
        // orders for SIMX execute against REAL's data; their events carry SIMX, their fees are REAL's
        List<String> out = run(HEAD + "set exchangeMapping REAL;SIMX\nset simulatorSettings.feedStreamKey l2\n"
            + "CurrencyUpdate symbol=ETHUSD exchange=REAL attributes=makerCommission:0.1,takerCommission:0.2\n"
            + "CurrencyUpdate symbol=BTCUSD exchange=REAL\nCryptoCurrency symbol=BTC/USD exchange=REAL makerCommission=0.5 takerCommission=1\n"
            + LEADER + ask("ETHUSD", "REAL", "100", "10") + ask("BTCUSD", "REAL", "100", "10")
            + buy("A1", "ETHUSD", "SIMX", "1") + buy("A2", "BTCUSD", "SIMX", "1"));
        // Both orders name SIMX, trade at REAL's ask of 100 and report SIMX. A1 pays REAL's
        // attribute fee of 0.2; A2 pays 1 from the remote entry written BTC/USD.
        assertLines(out, "OMS OrderTradeReportEvent",
            "orderId=A1 exchangeId=SIMX tradePrice=100 commission=0.2", "orderId=A2 exchangeId=SIMX tradePrice=100 commission=1");
        // The output feed carries REAL's data: each symbol's ask of 10 is reduced to 9 after the
        // buy of 1, still marked exchangeId=REAL.
        assertLines(out, "CHANNEL l2", "symbol=ETHUSD", "symbol=BTCUSD",
            "entries=[{L2EntryUpdate action=MODIFY exchangeId=REAL level=0 numberOfOrders=1 price=100 side=ASK size=9}] symbol=ETHUSD",
            "entries=[{L2EntryUpdate action=MODIFY exchangeId=REAL level=0 numberOfOrders=1 price=100 side=ASK size=9}] symbol=BTCUSD");
        // without the preload at leadership, the remote master is asked for the instrument of the real exchange
        out = run(HEAD + "set exchangeMapping REAL;SIMX\nset processHistoricalData true\nCurrencyUpdate symbol=BTCUSD exchange=REAL\n"
            + "CryptoCurrency symbol=BTCUSD exchange=REAL makerCommission=0.5 takerCommission=1\n" + LEADER
            + ask("BTCUSD", "REAL", "100", "10") + buy("A2", "BTCUSD", "SIMX", "1"));
        // With processHistoricalData set, the leadership preload is absent, and BTCUSD's fee of 1
        // is still found through the remote lookup for REAL.
        assertLines(out, "OMS OrderTradeReportEvent", "orderId=A2 exchangeId=SIMX commission=1");
    }

    /**
     * Spread SPR is 1 x A minus 2 x B, with its own maker and taker fees. The price lines give
     * each leg a bid and an ask: A is 50/51 and B is 20/21.
     */
    private static final String SPREAD = "SyntheticUpdate symbol=SPR exchange=SIMX legs=A:1,B:-2 attributes=makerCommission:0.1,takerCommission:0.2\n"
        + "price A 50 51\nprice B 20 21\n";
    /**
     * Top of the SPR book: ask 10x10, bid 9x10.
     */
    private static final String SPREAD_BOOK = "PackageHeader symbol=SPR instrumentType=EXCHANGE_TRADED_SYNTHETIC packageType=VENDOR_SNAPSHOT\n"
        + "+L2EntryNew level=0 side=ASK price=10 size=10 exchangeId=SIMX\n+L2EntryNew level=0 side=BID price=9 size=10 exchangeId=SIMX\n";

    @Test
    void s5_syntheticFillsPerLeg() {
        List<String> out = run(HEAD + SPREAD + LEADER + SPREAD_BOOK
            + order("A1", "SPR", "instrumentType=SYNTHETIC side=BUY quantity=3 orderType=MARKET"));
        // Buying 3 SPR at the ask of 10 costs 10 x 3 x 0.2 / 100 = 0.06. Leg A (ratio 1) buys 3 at
        // its ask of 51; leg B (ratio -2) sells 3 x 2 = 6 at its bid of 20.
        assertLines(out, "OMS OrderTradeReportEvent",
            "symbol=SPR multiLegReportingType=MULTI_LEG_SECURITY side=BUY tradeQuantity=3 tradePrice=10 commission=0.06 instrumentType=SYNTHETIC",
            "symbol=A multiLegReportingType=INDIVIDUAL_LEG_SECURITY side=BUY tradeQuantity=3 tradePrice=51",
            "symbol=B multiLegReportingType=INDIVIDUAL_LEG_SECURITY side=SELL tradeQuantity=6 tradePrice=20");
    }

    @Test
    void legSidesAndQuantities() {
        // a sell flips each leg: A (ratio 1) sells at its bid, B (ratio -2) buys twice the quantity at its ask
        List<String> out = run(HEAD + SPREAD + LEADER + SPREAD_BOOK
            + order("A1", "SPR", "instrumentType=SYNTHETIC side=SELL quantity=1 orderType=MARKET"));
        // The spread sells 1 at its bid of 9; the leg reports carry no commission fragment in
        // these checks.
        assertLines(out, "OMS OrderTradeReportEvent", "symbol=SPR side=SELL tradeQuantity=1 tradePrice=9",
            "symbol=A side=SELL tradeQuantity=1 tradePrice=50", "symbol=B side=BUY tradeQuantity=2 tradePrice=21");
        // without leg executions only the multi-leg report goes out
        out = run(HEAD + "set generateExecutionForLegs false\n" + SPREAD + LEADER + SPREAD_BOOK
            + order("A1", "SPR", "instrumentType=SYNTHETIC side=SELL quantity=1 orderType=MARKET"));
        // Only one trade report is expected here, for SPR itself.
        assertLines(out, "OMS OrderTradeReportEvent", "symbol=SPR multiLegReportingType=MULTI_LEG_SECURITY side=SELL");
    }

    @Test
    void s6_exchangeOfTheOrder() {
        String rest = "side=BUY quantity=1 limitPrice=1 orderType=LIMIT";
        // A1 names SIMY explicitly; A2 names no exchange but ETHUSD is known on SIMX; A3's XRPUSD
        // has no instrument, so the exchange falls back to the server name SIM.
        List<String> out = run(HEAD + ETH + LEADER + order("A1", "ETHUSD", "exchangeId=SIMY " + rest)
            + order("A2", "ETHUSD", rest) + order("A3", "XRPUSD", rest));
        assertLines(out, "OMS", "orderId=A1 exchangeId=SIMY", "orderId=A2 exchangeId=SIMX", "orderId=A3 exchangeId=SIM");
    }

    /** Journal replayed before leadership: A1 buys 5 @ 100 with 2 filled @ 99, A2 is cancelled. */
    private static final String JOURNAL = "start\n"
        + order("A1", "ETHUSD", "exchangeId=SIMX side=BUY quantity=5 limitPrice=100 orderType=LIMIT timeInForce=DAY")
        + "OrderNewEvent sourceId=SIM destinationId=A orderId=A1 symbol=ETHUSD exchangeId=SIMX side=BUY orderStatus=NEW\n"
        + "OrderTradeReportEvent sourceId=SIM destinationId=A orderId=A1 symbol=ETHUSD exchangeId=SIMX side=BUY tradeQuantity=2 tradePrice=99 orderStatus=PARTIALLY_FILLED\n"
        + order("A2", "ETHUSD", "exchangeId=SIMX side=BUY quantity=1 limitPrice=90 orderType=LIMIT timeInForce=DAY")
        + "OrderNewEvent sourceId=SIM destinationId=A orderId=A2 symbol=ETHUSD exchangeId=SIMX side=BUY orderStatus=NEW\n"
        + "OrderCancelEvent sourceId=SIM destinationId=A orderId=A2 symbol=ETHUSD exchangeId=SIMX side=BUY orderStatus=CANCELED\n";

    @Test
    void s7_leadership() {
        // Replayed journal, then leadership, then an ask of 100x10 that could fill A1's remaining
        // 3 if A1 is resumed.
        String tail = JOURNAL + "NodeStatusEvent nodeStatus=LEADER\n" + ask("ETHUSD", "SIMX", "100", "10");
        // A3 is a live order after leadership, placed at 90 and then cancelled by request R3.
        List<String> out = run(HEAD + ETH + tail + order("A3", "ETHUSD", "side=BUY quantity=1 limitPrice=90 orderType=LIMIT timeInForce=DAY")
            + "OrderCancelRequest sourceId=A destinationId=SIM orderId=A3 requestId=R3 symbol=ETHUSD\n");
        // Leadership connects the session once the journal has been read.
        assertLines(out, "SESSION", "SessionStatusEvent status=CONNECTED sourceId=SIM");
        // later cancels still reach the OMS with their own order id
        assertLines(out, "OMS", "OrderCancelEvent orderId=A1 orderStatus=CANCELED reason=Cancel due to system restart exchangeId=SIMX symbol=ETHUSD side=BUY",
            "OrderNewEvent orderId=A3", "OrderCancelEvent orderId=A3 requestId=R3");
        // the classic simulator does not replay
        assertLines(run(HEAD + "set processHistoricalData true\nset useClassicSimulator true\n" + ETH + tail), "OMS",
            "OrderCancelEvent orderId=A1 reason=Cancel due to system restart");

        // With processHistoricalData, A1 is resumed rather than cancelled and fills passively
        // against the ask.
        out = run(HEAD + "set processHistoricalData true\n" + ETH + tail);
        assertLines(out, "SESSION", "SessionStatusEvent status=CONNECTED");
        // The remaining 5 - 2 = 3 fill at 100; average (2 x 99 + 3 x 100) / 5 = 99.6; maker fee
        // 100 x 3 x 0.1 / 100 = 0.3.
        assertLines(out, "OMS", "OrderTradeReportEvent orderId=A1 aggressorSide=ORDER_INITIATOR_IS_PASSIVE tradeQuantity=3 tradePrice=100"
            + " cumulativeQuantity=5 averagePrice=99.6 commission=0.3 orderStatus=COMPLETELY_FILLED");
    }

    @Test
    void replayKeepsArrivalOrder() {
        // A2, then A1 replaced as A1b (later sequence), then A3: all buy 1 @ 100; the data fills the first two of them.
        // The requests name no exchange: the orders go back to the exchange their new events named.
        String live = "OrderNewEvent sourceId=SIM destinationId=A orderId=%s symbol=ETHUSD exchangeId=SIMX side=BUY orderStatus=NEW\n";
        // Every order is a buy of 1 at 100, so only time priority decides which two of them the
        // ask of 2 fills.
        String rest = "side=BUY quantity=1 limitPrice=100 orderType=LIMIT timeInForce=DAY";
        List<String> out = run(HEAD + "set processHistoricalData true\n" + ETH + "start\n"
            + order("A1", "ETHUSD", rest) + String.format(live, "A1") + order("A2", "ETHUSD", rest) + String.format(live, "A2")
            + "OrderReplaceRequest sourceId=A destinationId=SIM orderId=A1b originalOrderId=A1 symbol=ETHUSD " + rest + "\n"
            + order("A3", "ETHUSD", rest) + String.format(live, "A3")
            + "OrderReplaceEvent sourceId=SIM destinationId=A orderId=A1b originalOrderId=A1 symbol=ETHUSD exchangeId=SIMX side=BUY orderStatus=REPLACED orderType=LIMIT\n"
            + "NodeStatusEvent nodeStatus=LEADER\n" + ask("ETHUSD", "SIMX", "100", "2"));
        // A2 fills first, then A1b. The replaced order ranks by its replace, which came before A3,
        // so A3 stays unfilled.
        assertLines(out, "OMS", "OrderTradeReportEvent orderId=A2", "OrderTradeReportEvent orderId=A1b");
    }

    @Test
    void s8_l2OutputAndSnapshotsPerExchange() {
        // data seen as follower goes out only as the snapshots at leadership, one per exchange, then every second
        List<String> out = run(HEAD + "set simulatorSettings.feedStreamKey l2\nset simulatorSettings.bookSnapshotInterval PT1S\n"
            + "set simulatorSettings.maxSnapshotDepth 1\nstart\n"
            + "PackageHeader symbol=ETHUSD instrumentType=FX packageType=VENDOR_SNAPSHOT\n+L2EntryNew level=0 side=BID price=99 size=5 exchangeId=SIMX\n"
            + "+L2EntryNew level=1 side=BID price=98 size=5 exchangeId=SIMX\n+L2EntryNew level=0 side=ASK price=101 size=4 exchangeId=SIMY\n"
            + "NodeStatusEvent nodeStatus=LEADER\n" + order("A1", "ETHUSD", "exchangeId=SIMX side=SELL quantity=2 orderType=MARKET") + "time +1000\n");
        // maxSnapshotDepth 1 keeps only level 0, so the 98 bid is never published; %s is the bid
        // size, 5 before the sell and 3 after.
        String bid = "PackageHeader entries=[{L2EntryNew exchangeId=SIMX level=0 numberOfOrders=1 price=99 side=BID size=%s}] packageType=VENDOR_SNAPSHOT";
        // SIMY's ask gets its own snapshot, separate from SIMX's bid, even though both come from
        // one package for ETHUSD.
        String ask = "PackageHeader entries=[{L2EntryNew exchangeId=SIMY level=0 numberOfOrders=1 price=101 side=ASK size=4}] packageType=VENDOR_SNAPSHOT";
        // Expected sequence: both snapshots at leadership, the market sell of 2 taking the 99 bid
        // from 5 to 3, then both snapshots again once the one-second interval has passed.
        assertLines(out, "CHANNEL l2", String.format(bid, 5), ask,
            "PackageHeader entries=[{L2EntryUpdate action=MODIFY exchangeId=SIMX level=0 numberOfOrders=1 price=99 side=BID size=3}] packageType=INCREMENTAL_UPDATE",
            String.format(bid, 3), ask);
    }

    @Test
    void s9_classicMode() {
        // Classic mode trades against the latest best bid/offer only: A1 buys 6 against 101x4, and
        // A2 rests at 100 until the offer of 100x5 arrives.
        List<String> out = run(HEAD + "set useClassicSimulator true\n" + ETH + LEADER + bbo("101", "4") + buy("A1", "ETHUSD", null, "6")
            + order("A2", "ETHUSD", "side=BUY quantity=3 limitPrice=100 orderType=LIMIT") + bbo("100", "5")
            + "OrderCancelRequest sourceId=A destinationId=SIM orderId=A2 requestId=R1 symbol=ETHUSD\n");
        // In classic mode A1's 2 unfilled units are cancelled instead of walking up the book. A2
        // is already filled when R1 arrives, so that cancel is rejected.
        assertLines(out, "OMS",
            "OrderNewEvent orderId=A1",
            "OrderTradeReportEvent orderId=A1 tradeQuantity=4 tradePrice=101 commission=0.808 exchangeId=SIMX",
            "OrderCancelEvent orderId=A1 reason=Remaining quantity cancelled",
            "OrderNewEvent orderId=A2",
            "OrderTradeReportEvent orderId=A2 aggressorSide=ORDER_INITIATOR_IS_PASSIVE tradeQuantity=3 tradePrice=100 commission=0.3",
            "OrderCancelRejectEvent orderId=A2 requestId=R1");

        // with an output feed, leadership connects the session and publishes no snapshot (no L2 book in classic mode)
        out = run(HEAD + "set useClassicSimulator true\nset simulatorSettings.feedStreamKey l2\n" + ETH + "start\n" + bbo("101", "4")
            + "NodeStatusEvent nodeStatus=LEADER\n");
        // The ERROR check names no fragments.
        assertLines(out, "ERROR");
        assertLines(out, "SESSION", "SessionStatusEvent status=CONNECTED");
    }

    @Test
    void s10_testMode() {
        // the operator's call reseeds the latencies (seed 42 draws 1728 ms first, the seed set at creation 1731 ms) and logs timings
        String script = HEAD + "set latencies.minValue 1\nset latencies.maxValue 2\n" + ETH + LEADER + "call enableTestMode 42\n"
            + L2_BOOK + buy("A1", "ETHUSD", "SIMX", "1") + "time +6000\n";
        List<String> out = run(script);
        // Running the same script twice must print identical output, so the seeded latencies and
        // timings are deterministic.
        assertEquals(out, run(script));
        // The first OMS event is stamped with the 1728 ms draw from seed 42.
        assertHas(lines(out, "OMS OrderNewEvent").get(0), "timestamp=1767225601728");
        // Timing logs show the request delayed by 1728 ms, two internal simulator events, and then
        // the delayed outgoing new and trade events.
        assertLines(out, "LOG INFO 00:00:0", "Process NewOrderRequest with Delay 1728",
            "Process delayed IncomingEvent MutableOrderNewRequest orderId=A1", "Process SimulatorEvent", "Process SimulatorEvent",
            "Process delayed OutgoingEvent OrderNewEvent", "Process delayed OutgoingEvent OrderTradeReportEvent");
        // Without the call, the seed set at creation applies and the first draw is 1731 ms.
        assertHas(lines(run(script.replace("call enableTestMode 42\n", "")), "OMS OrderNewEvent").get(0), "timestamp=1767225601731");
    }

    @Test
    void s11_symbolsLimit() {
        // The limit of 1 is taken up by ETHUSD, so every BTCUSD request is refused even though
        // BTCUSD has an ask to trade against.
        List<String> out = run(HEAD + "set symbolsLimit 1\n" + ETH + LEADER + L2_BOOK + ask("BTCUSD", "SIMX", "100", "1")
            + buy("B1", "BTCUSD", "SIMX", "1")
            + "OrderReplaceRequest sourceId=A destinationId=SIM orderId=B2 originalOrderId=B1 symbol=BTCUSD side=BUY quantity=2 orderType=MARKET\n"
            + "OrderCancelRequest sourceId=A destinationId=SIM orderId=B1 requestId=R1 symbol=BTCUSD\n" + buy("A1", "ETHUSD", "SIMX", "1"));
        String reason = "reason=Symbols limit for this algorithm is reached.";
        // The refusal is also logged as an IllegalArgumentException carrying the same text as the
        // reject reason.
        assertLines(out, "ERROR", "java.lang.IllegalArgumentException: Symbols limit for this algorithm is reached.");
        // The new, replace and cancel requests for BTCUSD are each rejected with their own event
        // type and ids; ETHUSD then trades normally at 101.
        assertLines(out, "OMS", "OrderRejectEvent orderId=B1 orderStatus=REJECTED " + reason,
            "OrderReplaceRejectEvent orderId=B2 originalOrderId=B1 " + reason, "OrderCancelRejectEvent orderId=B1 requestId=R1 " + reason,
            "OrderNewEvent orderId=A1", "OrderTradeReportEvent orderId=A1 tradePrice=101");
    }

    @Test
    void c1_instrumentUpdatesCacheCommissions() {
        // per symbol and exchange; a later update replaces the commissions, one without them leaves none
        List<String> out = run(HEAD + ETH + LEADER + "CurrencyUpdate symbol=ETHUSD exchange=SIMY attributes=takerCommission:0.3\n"
            + ask("ETHUSD", "SIMX", "100", "10") + ask("ETHUSD", "SIMY", "100", "10")
            + buy("A1", "ETHUSD", "SIMX", "1") + buy("A2", "ETHUSD", "SIMY", "1")
            + "CurrencyUpdate symbol=ETHUSD exchange=SIMX attributes=takerCommission:0.5\n" + buy("A3", "ETHUSD", "SIMX", "1")
            + "CurrencyUpdate symbol=ETHUSD exchange=SIMX\n" + buy("A4", "ETHUSD", "SIMX", "1"));
        // A1 pays SIMX's 0.2 and A2 pays SIMY's 0.3 at a price of 100. The later SIMX update
        // raises A3 to 0.5, and the update with no attributes leaves A4 at 0.
        assertLines(trades(out), "OMS", "orderId=A1 commission=0.2", "orderId=A2 commission=0.3",
            "orderId=A3 commission=0.5", "orderId=A4 commission=0");
    }
}
