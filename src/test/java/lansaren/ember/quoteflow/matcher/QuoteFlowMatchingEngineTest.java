package lansaren.ember.quoteflow.matcher;

import org.junit.jupiter.api.Test;

import java.util.List;

import static lansaren.ember.quoteflow.HostRun.assertLines;
import static lansaren.ember.quoteflow.HostRun.lines;
import static lansaren.ember.quoteflow.HostRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs M1-M8, C2 and C3 through MatchingEngineFactory, each a script run through the host as the server runs the factory. */
class QuoteFlowMatchingEngineTest {

    private static final String FACTORY = "name MATCHER\nfactory " + MatchingEngineFactory.class.getName() + "\n";
    private static final String SNAPSHOT = "CurrencyUpdate symbol=BTCUSD exchange=COINX\nCurrencyUpdate symbol=ETHUSD exchange=COINX\n";
    private static final String PRE = FACTORY + "set symbols BTCUSD\nset feedStreamKey l2\n" + SNAPSHOT;
    private static final String LEAD = "start\nNodeStatusEvent nodeStatus=LEADER\n";
    private static final String L2 = "CHANNEL l2 PackageHeader";
    private static final String T0 = "17672256"; // the host clock starts at 1767225600000

    /** A new order of source id[0]: a limit order with a price, else a market order; extra "key=value" parts last. */
    private static String order(String id, String side, int quantity, String price, String extra) {
        return "OrderNewRequest sourceId=" + id.charAt(0) + " destinationId=MATCHER orderId=" + id + " symbol=BTCUSD side=" + side
            + " quantity=" + quantity + (price == null ? " orderType=MARKET" : " limitPrice=" + price + " orderType=LIMIT") + " " + extra + "\n";
    }

    private static String order(String id, String side, int quantity, String price) {
        return order(id, side, quantity, price, "");
    }

    private static String replace(String id, String original, String side, int quantity, String price, String extra) {
        return "OrderReplaceRequest sourceId=" + id.charAt(0) + " destinationId=MATCHER orderId=" + id + " originalOrderId=" + original
            + " symbol=BTCUSD side=" + side + " quantity=" + quantity + " limitPrice=" + price + " orderType=LIMIT " + extra + "\n";
    }

    private static String cancel(String id, String requestId) {
        return "OrderCancelRequest sourceId=" + id.charAt(0) + " destinationId=MATCHER orderId=" + id + " requestId=" + requestId + " symbol=BTCUSD\n";
    }

    /** An order event of the journal a follower receives, answering order id of source id[0]. */
    private static String event(String type, String id, String side, String extra) {
        return type + " sourceId=MATCHER destinationId=" + id.charAt(0) + " orderId=" + id + " symbol=BTCUSD side=" + side + " " + extra + "\n";
    }

    private static void assertContains(String line, String... parts) {
        for (String part : parts)
            assertTrue(line.contains(part), () -> "'" + part + "' missing in: " + line);
    }

    private static String snapshot(List<String> out) {
        return lines(out, L2).stream().filter(l -> l.contains("VENDOR_SNAPSHOT")).findFirst().orElse("no snapshot");
    }

    @Test
    void m1_create() {
        List<String> out = run(FACTORY + "set symbols BTCUSD , ETHUSD\nset feedStreamKey l2\n" + SNAPSHOT + LEAD);
        assertLines(out, "LOG INFO", "Matcher MATCHER is servicing contracts BTCUSD , ETHUSD");
        assertLines(out, L2, "packageType=VENDOR_SNAPSHOT symbol=BTCUSD", "packageType=VENDOR_SNAPSHOT symbol=ETHUSD");

        out = run(FACTORY + "set symbols BTCUSD,XRPUSD\n" + SNAPSHOT + "start\n");
        assertLines(out, "ERROR", "java.lang.IllegalArgumentException: Symbol is missing from security metadata XRPUSD");
        // eligible parameters are "TYPE;TIF" pairs: a malformed pair fails the creation
        assertLines(run(PRE + "set eligibleOrderParameters LIMIT\nstart\n"), "ERROR", "java.lang.StringIndexOutOfBoundsException: begin 0, end -1, length 5");
    }

    @Test
    void m2_newReplaceCancel() {
        List<String> out = run(PRE + LEAD + order("A1", "SELL", 3, "50000.5") + order("B1", "BUY", 5, "50001")
            + replace("B2", "B1", "BUY", 4, "50001", "") + cancel("B2", "R1"));
        assertLines(out, "OMS",
            "OrderNewEvent sourceId=MATCHER destinationId=A orderId=A1 orderStatus=NEW remainingQuantity=3",
            "OrderNewEvent sourceId=MATCHER destinationId=B orderId=B1 orderStatus=NEW remainingQuantity=5",
            "OrderTradeReportEvent sourceId=MATCHER destinationId=A orderId=A1 tradeQuantity=3 tradePrice=50000.5 "
                + "aggressorSide=ORDER_INITIATOR_IS_PASSIVE counterPartySourceId=B orderStatus=COMPLETELY_FILLED exchangeId=MATCHER",
            "OrderTradeReportEvent sourceId=MATCHER destinationId=B orderId=B1 tradeQuantity=3 tradePrice=50000.5 "
                + "aggressorSide=ORDER_INITIATOR_IS_AGGRESSOR counterPartyOrderId=A1 orderStatus=PARTIALLY_FILLED remainingQuantity=2",
            "OrderReplaceEvent destinationId=B orderId=B2 originalOrderId=B1 orderStatus=REPLACED remainingQuantity=1",
            "OrderCancelEvent destinationId=B orderId=B2 requestId=R1 orderStatus=CANCELED");
        List<String> l2 = lines(out, L2);
        assertContains(l2.get(l2.size() - 1), "{L2EntryUpdate action=CANCEL exchangeId=MATCHER level=0 numberOfOrders=1 price=50001 side=BID");
    }

    @Test
    void m3_failuresBecomeRejects() {
        String limit = "reason=Symbols limit for this algorithm is reached.";
        List<String> out = run(PRE + "set symbolsLimit 1\n" + LEAD + order("A1", "SELL", 3, "10", "symbol=ETHUSD")
            + replace("A2", "A1", "SELL", 2, "10", "symbol=ETHUSD") + cancel("A1", "R1").replace("BTCUSD", "ETHUSD"));
        assertLines(out, "OMS", "OrderRejectEvent destinationId=A eventId=1 orderId=A1 orderStatus=REJECTED symbol=ETHUSD " + limit,
            "OrderReplaceRejectEvent destinationId=A eventId=2 orderId=A2 originalOrderId=A1 " + limit,
            "OrderCancelRejectEvent destinationId=A eventId=3 orderId=A1 requestId=R1 " + limit);

        out = run(PRE + "set eligibleOrderParameters LIMIT;DAY|LIMIT;GOOD_TILL_CANCEL\n" + LEAD + order("A1", "SELL", 3, null)
            + order("A2", "SELL", 3, "10", "timeInForce=GOOD_TILL_CANCEL") + order("A3", "SELL", 3, "10", "timeInForce=IMMEDIATE_OR_CANCEL")
            + order("A4", "SELL", 3, "10").replace("orderType=LIMIT", ""));
        assertLines(out, "OMS", "OrderRejectEvent orderId=A1 orderStatus=REJECTED reason=Order type MARKET with time in force DAY is not eligible",
            "OrderNewEvent orderId=A2", "OrderRejectEvent orderId=A3 reason=Order type LIMIT with time in force IMMEDIATE_OR_CANCEL is not eligible",
            "OrderRejectEvent orderId=A4 orderStatus=REJECTED");
        assertContains(lines(out, "OMS").get(3), "OrderType");
    }

    @Test
    void m4_follower() {
        List<String> out = run(PRE + "set symbolsLimit 1\nstart\n" + order("A1", "SELL", 3, "10") + order("A2", "SELL", 3, "10", "symbol=ETHUSD")
            + cancel("A1", "R1") + "NodeStatusEvent nodeStatus=LEADER\n");
        // nothing to the OMS, no symbols limit, no engine for ETHUSD and an empty book: the engines saw none of it
        assertEquals(List.of("LOG INFO Matcher MATCHER is servicing contracts BTCUSD",
            L2 + " entries=[] instrumentType=FX packageType=VENDOR_SNAPSHOT sourceId=MATCHER symbol=BTCUSD"), out);
    }

    /** The journal: A1 sells 5 @ 100.5, 2 filled at 100; the new leader books the open 3 and C1 trades with it. */
    @Test
    void m5_leadershipReplaysActiveOrders() {
        List<String> out = run(PRE + "start\n" + order("A1", "SELL", 5, "100.5") + event("OrderNewEvent", "A1", "SELL", "orderStatus=NEW")
            + event("OrderTradeReportEvent", "A1", "SELL", "tradeQuantity=2 tradePrice=100 orderStatus=PARTIALLY_FILLED")
            + "NodeStatusEvent nodeStatus=LEADER\n" + order("C1", "BUY", 4, "101"));
        assertContains(snapshot(out), "entries=[{L2EntryNew exchangeId=MATCHER level=0 numberOfOrders=1 price=100.5 side=ASK size=3}]");
        assertLines(out, "OMS", "OrderNewEvent orderId=C1",
            "OrderTradeReportEvent orderId=A1 tradeQuantity=3 tradePrice=100.5 cumulativeQuantity=5 averagePrice=100.3 orderStatus=COMPLETELY_FILLED",
            "OrderTradeReportEvent orderId=C1 tradeQuantity=3 tradePrice=100.5 remainingQuantity=1");
    }

    @Test
    void m6_l2OutputAndSnapshots() {
        List<String> out = run(FACTORY + "set symbols BTCUSD\nset feedTopicKey top\nset bookSnapshotInterval PT1S\nset maxSnapshotDepth 1\n"
            + SNAPSHOT + LEAD + order("A1", "SELL", 1, "100") + order("A2", "SELL", 2, "101") + order("B1", "BUY", 1, "99")
            + order("B2", "BUY", 2, "99") + "time +1000\n" + cancel("A1", "R1"));
        String head = "CHANNEL top PackageHeader entries=[{";
        String tail = "}] instrumentType=FX packageType=";
        assertEquals(List.of(head.substring(0, head.length() - 2) + "[] instrumentType=FX packageType=VENDOR_SNAPSHOT sourceId=MATCHER symbol=BTCUSD",
            head + "L2EntryNew exchangeId=MATCHER level=0 numberOfOrders=1 price=100 side=ASK size=1" + tail + "INCREMENTAL_UPDATE sourceId=MATCHER symbol=BTCUSD",
            head + "L2EntryNew exchangeId=MATCHER level=0 numberOfOrders=1 price=99 side=BID size=1" + tail + "INCREMENTAL_UPDATE sourceId=MATCHER symbol=BTCUSD",
            head + "L2EntryUpdate action=MODIFY exchangeId=MATCHER level=0 numberOfOrders=2 price=99 side=BID size=3" + tail + "INCREMENTAL_UPDATE sourceId=MATCHER symbol=BTCUSD",
            head + "L2EntryNew exchangeId=MATCHER level=0 numberOfOrders=2 price=99 side=BID size=3}, {L2EntryNew exchangeId=MATCHER level=0 "
                + "numberOfOrders=1 price=100 side=ASK size=1" + tail + "VENDOR_SNAPSHOT sourceId=MATCHER symbol=BTCUSD",
            head + "L2EntryUpdate action=CANCEL exchangeId=MATCHER level=0 numberOfOrders=1 price=100 side=ASK size=1}, {L2EntryNew exchangeId=MATCHER "
                + "level=0 numberOfOrders=1 price=101 side=ASK size=2" + tail + "INCREMENTAL_UPDATE sourceId=MATCHER symbol=BTCUSD"),
            lines(out, "CHANNEL"));

        // no feed key: no output feed
        assertEquals(List.of(), lines(run(FACTORY + "set symbols BTCUSD\n" + SNAPSHOT + LEAD + order("A1", "SELL", 1, "100")), "CHANNEL"));

        // a trade executes the order it names, though the other order's client id reads like that order's quote id
        out = run(PRE + LEAD + order("Q2", "SELL", 5, "100") + order("Q1", "SELL", 5, "101") + order("B1", "BUY", 2, "100")
            + order("B2", "BUY", 3, "100") + "time +15000\n");
        List<String> l2 = lines(out, L2);
        assertEquals(6, l2.size(), String.join("\n", out));
        assertContains(l2.get(3), "[{TradeEntry ", "{L2EntryUpdate action=MODIFY exchangeId=MATCHER level=0 numberOfOrders=1 price=100 side=ASK size=3}]");
        assertContains(l2.get(4), "[{TradeEntry ", "{L2EntryUpdate action=CANCEL exchangeId=MATCHER level=0 numberOfOrders=1 price=100 side=ASK size=3}]");
        assertContains(l2.get(5), "[{L2EntryNew exchangeId=MATCHER level=0 numberOfOrders=1 price=101 side=ASK size=5}]", "VENDOR_SNAPSHOT");
        assertEquals(1, lines(out, "LOG").size(), String.join("\n", out)); // no unknown quote
    }

    @Test
    void m7_selfTrading() {
        String book = LEAD + order("A1", "SELL", 5, "100.5") + order("A2", "BUY", 1, "100.5");
        assertLines(run(PRE + book), "OMS", "OrderNewEvent orderId=A1", "OrderNewEvent orderId=A2",
            "OrderCancelEvent orderId=A2 orderStatus=CANCELED reason=Self Trading Attempt remainingQuantity=0");
        assertLines(run(PRE + "set preventSelfTrading false\n" + book), "OMS", "OrderNewEvent orderId=A1", "OrderNewEvent orderId=A2",
            "OrderTradeReportEvent orderId=A1 counterPartyOrderId=A2 tradeQuantity=1", "OrderTradeReportEvent orderId=A2 orderStatus=COMPLETELY_FILLED");
    }

    @Test
    void m8_shutdownAndStatusRequest() {
        List<String> out = run(PRE + LEAD + "OrderStatusRequest sourceId=A destinationId=MATCHER orderId=A1 symbol=BTCUSD\nShutdownRequest\n");
        assertLines(out, "ERROR", "java.lang.UnsupportedOperationException");
        assertLines(out, "SHUTDOWN", "ShutdownResponse serviceId=MATCHER");
    }

    /** A1 expires at +500; A2's break point goes with its cancel, A3's with its replace (A3b expires at +800). */
    @Test
    void c2_goodTillDateExpiry() {
        List<String> out = run(PRE + LEAD + order("A1", "SELL", 5, "100.5", "timeInForce=GOOD_TILL_DATE expireTime=" + T0 + "00500")
            + order("A2", "SELL", 5, "101", "timeInForce=GOOD_TILL_DATE expireTime=" + T0 + "00300")
            + order("A3", "SELL", 5, "102", "timeInForce=GOOD_TILL_DATE expireTime=" + T0 + "00200") + cancel("A2", "R1")
            + replace("A3b", "A3", "SELL", 5, "102", "timeInForce=GOOD_TILL_DATE expireTime=" + T0 + "00800") + "time +1000\n");
        assertLines(out, "OMS", "OrderNewEvent orderId=A1", "OrderNewEvent orderId=A2", "OrderNewEvent orderId=A3",
            "OrderCancelEvent orderId=A2 orderStatus=CANCELED", "OrderReplaceEvent orderId=A3b",
            "OrderCancelEvent orderId=A1 orderStatus=EXPIRED reason=Order expired timestamp=" + T0 + "00500",
            "OrderCancelEvent orderId=A3b orderStatus=EXPIRED reason=Order expired timestamp=" + T0 + "00800");
    }

    /** A1 partly filled then replaced by A2 @ 102; B1, a stop limit, restated as limit: both rest on the new leader's book. */
    @Test
    void c3_bootstrapFollowsReplaceAndRestate() {
        List<String> out = run(PRE + "start\n" + order("A1", "SELL", 5, "100.5") + event("OrderNewEvent", "A1", "SELL", "")
            + event("OrderTradeReportEvent", "A1", "SELL", "tradeQuantity=1 tradePrice=100.5")
            + replace("A2", "A1", "SELL", 4, "102", "") + event("OrderReplaceEvent", "A2", "SELL", "originalOrderId=A1 orderType=LIMIT")
            + order("B1", "BUY", 2, "99", "stopPrice=99").replace("LIMIT", "STOP_LIMIT") + event("OrderNewEvent", "B1", "BUY", "")
            + event("OrderRestateEvent", "B1", "BUY", "correlationOrderId=B1 orderType=LIMIT")
            + "NodeStatusEvent nodeStatus=LEADER\n" + order("C1", "BUY", 9, "102"));
        assertContains(snapshot(out), "price=99 side=BID size=2}, {", "price=102 side=ASK size=3}]");
        assertLines(out, "OMS", "OrderNewEvent orderId=C1",
            "OrderTradeReportEvent orderId=A2 tradeQuantity=3 tradePrice=102 cumulativeQuantity=4 orderStatus=COMPLETELY_FILLED",
            "OrderTradeReportEvent orderId=C1 tradeQuantity=3 remainingQuantity=6");
    }

    @Test
    void engineRejectReasons() {
        List<String> out = run(PRE + LEAD + order("A1", "SELL", 0, "10") + order("A1", "SELL", 1, "10").replace(" limitPrice=10", "")
            + order("A1", "SELL", 2, "10") + order("A1", "SELL", 2, "10") + order("B1", "BUY", 1, "10")
            + replace("A2", "A1", "BUY", 2, "10", "") + replace("A2", "A1", "SELL", 1, "10", "") + replace("A2", "X1", "SELL", 1, "10", "")
            + cancel("X1", "R1"));
        assertLines(out, "OMS", "OrderRejectEvent orderId=A1 reason=Quantity must be positive",
            "OrderRejectEvent orderId=A1 reason=Limit price is required", "OrderNewEvent orderId=A1",
            "OrderRejectEvent orderId=A1 reason=Duplicate order id A1", "OrderNewEvent orderId=B1",
            "OrderTradeReportEvent orderId=A1", "OrderTradeReportEvent orderId=B1",
            "OrderReplaceRejectEvent orderId=A2 originalOrderId=A1 orderStatus=PARTIALLY_FILLED reason=Side cannot be changed",
            "OrderReplaceRejectEvent orderId=A2 reason=Quantity must be above the filled quantity",
            "OrderReplaceRejectEvent orderId=A2 reason=Unknown order X1",
            "OrderCancelRejectEvent orderId=X1 requestId=R1 reason=Unknown order X1");
    }

    /**
     * Of the journal only active orders come back, in request order (a replace moves its order behind), and a good-till-date
     * order whose time passed before the leadership expires at once.
     */
    @Test
    void replayRules() {
        String fill = "tradeQuantity=1 tradePrice=100 orderStatus=COMPLETELY_FILLED";
        List<String> out = run(PRE + "start\n" + order("P1", "SELL", 1, "100") + event("OrderNewEvent", "P1", "SELL", "")
            + order("Q1", "SELL", 1, "100") + event("OrderNewEvent", "Q1", "SELL", "")
            + replace("P2", "P1", "SELL", 1, "100", "") + event("OrderReplaceEvent", "P2", "SELL", "originalOrderId=P1 orderType=LIMIT")
            + order("X1", "SELL", 1, "99") + event("OrderNewEvent", "X1", "SELL", "") + event("OrderCancelEvent", "X1", "SELL", "")
            + order("Y1", "SELL", 1, "99") + event("OrderNewEvent", "Y1", "SELL", "") + event("OrderTradeReportEvent", "Y1", "SELL", fill)
            + order("Z1", "SELL", 1, "99") + event("OrderRejectEvent", "Z1", "SELL", "")
            + order("G1", "SELL", 1, "99", "timeInForce=GOOD_TILL_DATE expireTime=" + T0 + "00100") + event("OrderNewEvent", "G1", "SELL", "")
            + "time +200\nNodeStatusEvent nodeStatus=LEADER\n" + order("C1", "BUY", 1, "100"));
        assertLines(out, "OMS", "OrderCancelEvent orderId=G1 orderStatus=EXPIRED", "OrderNewEvent orderId=C1",
            "OrderTradeReportEvent orderId=Q1 tradePrice=100", "OrderTradeReportEvent orderId=C1 counterPartyOrderId=Q1");
    }
}
