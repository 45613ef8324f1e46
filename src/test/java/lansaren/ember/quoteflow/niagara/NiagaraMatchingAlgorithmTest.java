package lansaren.ember.quoteflow.niagara;

import lansaren.ember.quoteflow.HostRun;
import org.junit.jupiter.api.Test;

import java.util.List;

import static lansaren.ember.quoteflow.HostRun.assertLines;
import static lansaren.ember.quoteflow.HostRun.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs N1-N12 of the Niagara matcher, each a script run through the host as the server runs the factory. */
class NiagaraMatchingAlgorithmTest {

    private static final String FACTORY = "name NIAGARA\nfactory " + NiagaraMatchingAlgorithmFactory.class.getName() + "\n";
    private static final String SNAPSHOT = "EquityUpdate symbol=AAPL exchange=XNAS\nEquityUpdate symbol=MSFT exchange=XNAS\n";
    private static final String PRE = FACTORY + "set symbols AAPL,MSFT\n" + SNAPSHOT;
    private static final String LEAD = "start\nNodeStatusEvent nodeStatus=LEADER\n";
    /** The scenario: C sells 12 @ 99 into bids A 10 @ 100 (D1) and B 5 @ 100.5 (D2). */
    private static final String BOOK = limit("A", "A1", "BUY", 10, "100") + limit("B", "B1", "BUY", 5, "100.5")
        + limit("C", "C1", "SELL", 12, "99");

    private static String limit(String source, String id, String side, int quantity, String price) {
        return "OrderNewRequest sourceId=" + source + " orderId=" + id + " symbol=AAPL side=" + side + " quantity=" + quantity
            + " limitPrice=" + price + " orderType=LIMIT timeInForce=DAY\n";
    }

    private static String replace(String source, String id, String original, String externalId, String side, int quantity, String price) {
        return "OrderReplaceRequest sourceId=" + source + " orderId=" + id + " originalOrderId=" + original + " externalOrderId="
            + externalId + " symbol=AAPL side=" + side + " quantity=" + quantity + " limitPrice=" + price + " orderType=LIMIT\n";
    }

    private static String status(String source, String externalId) {
        return "OrderStatusRequest sourceId=" + source + " orderId=X externalOrderId=" + externalId + " symbol=AAPL\n";
    }

    private static final String TRADES = "OMS OrderTradeReportEvent";

    /** Runs the script through the host; no handler may throw (the host would print it and go on). */
    private static List<String> run(String script) {
        List<String> out = HostRun.run(script);
        assertLines(out, "ERROR");
        return out;
    }

    @Test
    void n1_create() {
        List<String> out = run(FACTORY + "set symbols  AAPL , MSFT \n" + SNAPSHOT + LEAD
            + limit("A", "A1", "BUY", 1, "10").replace("AAPL", "MSFT"));
        assertLines(out, "LOG INFO", "Matcher NIAGARA is servicing contracts AAPL , MSFT");
        assertLines(out, "OMS", "OrderNewEvent destinationId=A externalOrderId=D1 symbol=MSFT");

        out = HostRun.run(FACTORY + "set symbols AAPL,IBM\n" + SNAPSHOT + "start\n");
        assertLines(out, "ERROR", "java.lang.RuntimeException: java.lang.IllegalArgumentException: "
            + "Symbol is missing from security metadata: \"IBM\"");
    }

    @Test
    void n2_newOrders() {
        List<String> out = run(PRE + LEAD + BOOK);
        assertLines(out, "OMS OrderNewEvent", "destinationId=A orderId=A1 externalOrderId=D1",
            "destinationId=B orderId=B1 externalOrderId=D2");
        // best price first, at the resting price; maker (passive) reported before taker
        assertLines(out, TRADES,
            "destinationId=B orderId=B1 side=BUY tradeQuantity=5 tradePrice=100.5 remainingQuantity=0"
                + " aggressorSide=ORDER_INITIATOR_IS_PASSIVE counterPartySourceId=C counterPartyOrderId=C1",
            "destinationId=C orderId=C1 side=SELL tradeQuantity=5 tradePrice=100.5 remainingQuantity=7"
                + " aggressorSide=ORDER_INITIATOR_IS_AGGRESSOR counterPartySourceId=B counterPartyOrderId=B1",
            "destinationId=A orderId=A1 tradeQuantity=7 tradePrice=100 cumulativeQuantity=7 remainingQuantity=3",
            "destinationId=C orderId=C1 tradeQuantity=7 tradePrice=100 cumulativeQuantity=12 remainingQuantity=0"
                + " averagePrice=100.2083333333333");
        assertEquals(6, lines(out, "OMS").size(), String.join("\n", out));
    }

    @Test
    void n3_cancel() {
        List<String> out = run(PRE + LEAD + BOOK
            + "OrderCancelRequest sourceId=B orderId=A1 externalOrderId=D1 requestId=R1 symbol=AAPL\n"
            + "OrderCancelRequest sourceId=A orderId=A1 externalOrderId=D9 requestId=R2 symbol=AAPL\n"
            + "OrderCancelRequest sourceId=A orderId=A1 requestId=R3 symbol=AAPL\n"
            + "OrderCancelRequest sourceId=A orderId=A1 externalOrderId=D1 requestId=R4 symbol=AAPL\n"
            + "OrderCancelRequest sourceId=A orderId=A1 externalOrderId=D1 requestId=R5 symbol=AAPL\n");
        assertLines(out, "OMS OrderCancel",
            "OrderCancelRejectEvent destinationId=B requestId=R1 reason=Forbidden lansarenRejectCode=11",
            "OrderCancelRejectEvent destinationId=A requestId=R2 reason=Unknown Order lansarenRejectCode=11",
            "OrderCancelRejectEvent destinationId=A requestId=R3 reason=Missing Exchange Order ID lansarenRejectCode=13",
            "OrderCancelEvent destinationId=A orderId=A1 requestId=R4 reason=User request cancelType=GENERAL",
            "OrderCancelRejectEvent destinationId=A requestId=R5 reason=Unknown Order");
    }

    @Test
    void n4_replace() {
        List<String> out = run(PRE + LEAD + limit("A", "A1", "BUY", 10, "100") + limit("B", "B1", "BUY", 5, "100")
            + replace("A", "A2", "A1", "D1", "BUY", 20, "100")
            + "OrderNewRequest sourceId=C orderId=C1 symbol=AAPL side=SELL quantity=3 orderType=MARKET timeInForce=DAY\n"
            + limit("C", "C2", "SELL", 4, "101") + replace("B", "B2", "B1", "D2", "BUY", 5, "101")
            + replace("A", "A3", "A2", "D1", "SELL", 20, "100") + replace("A", "A3", "A2", "D1", "BUY", 2, "100"));
        assertLines(out, "OMS OrderReplace",
            "OrderReplaceEvent destinationId=A orderId=A2 originalOrderId=A1 externalOrderId=D1 quantity=20 remainingQuantity=20",
            "OrderReplaceEvent destinationId=B orderId=B2 originalOrderId=B1 externalOrderId=D2 limitPrice=101",
            "OrderReplaceRejectEvent destinationId=A orderId=A3 reason=Side cannot be changed lansarenRejectCode=7",
            "OrderReplaceRejectEvent destinationId=A orderId=A3 reason=Quantity is less than already filled amount lansarenRejectCode=1");
        // A kept its place ahead of B at 100; B's new price crossed C's offer
        assertLines(out, TRADES, "destinationId=A orderId=A2 tradeQuantity=3 tradePrice=100 remainingQuantity=17",
            "destinationId=C orderId=C1", "destinationId=C orderId=C2 tradeQuantity=4 tradePrice=101",
            "destinationId=B orderId=B2 tradeQuantity=4 remainingQuantity=1 aggressorSide=ORDER_INITIATOR_IS_AGGRESSOR");
    }

    @Test
    void n5_orderStatus() {
        List<String> out = run(PRE + LEAD + BOOK + status("A", "D1") + status("B", "D1") + status("B", "D2")
            + "OrderStatusRequest sourceId=A orderId=A1 symbol=AAPL\n");
        assertLines(out, "OMS OrderStatusEvent",
            "destinationId=A externalOrderId=D1 orderId=A1 orderStatus=PARTIALLY_FILLED quantity=10 cumulativeQuantity=7"
                + " remainingQuantity=3 averagePrice=100 limitPrice=100 side=BUY",
            "destinationId=B orderUnknown=true", "destinationId=B orderUnknown=true", "destinationId=A orderUnknown=true");
        assertFalse(lines(out, "OMS OrderStatusEvent").get(1).matches(".*(externalOrderId|orderStatus|limitPrice)=.*"));
    }

    @Test
    void n6_unknownOrMissingSymbol() {
        List<String> out = run(PRE + LEAD + (limit("A", "A1", "BUY", 1, "10")
            + replace("A", "A2", "A1", "D1", "BUY", 1, "10")
            + "OrderCancelRequest sourceId=A orderId=A1 externalOrderId=D1 requestId=R1 symbol=AAPL\n"
            + status("A", "D1")).replace("AAPL", "IBM") + limit("A", "A3", "BUY", 1, "10").replace(" symbol=AAPL", ""));
        assertLines(out, "OMS",
            "OrderRejectEvent destinationId=A orderId=A1 symbol=IBM reason=Unknown symbol lansarenRejectCode=2",
            "OrderReplaceRejectEvent orderId=A2 originalOrderId=A1 externalOrderId=D1 reason=Unknown symbol",
            "OrderCancelRejectEvent orderId=A1 requestId=R1 reason=Unknown symbol",
            "OrderStatusEvent externalOrderId=D1 orderUnknown=true symbol=IBM",
            "OrderRejectEvent orderId=A3 reason=Missing symbol");
    }

    @Test
    void n7_selfTradingPrevention() {
        String script = LEAD + limit("B", "B1", "BUY", 2, "101") + limit("A", "A1", "BUY", 10, "100")
            + limit("A", "A2", "SELL", 5, "99") + status("A", "D2");
        // the incoming order is cancelled at its own resting order; the trade before it stands
        List<String> out = run(PRE + "set preventSelfTrading true\n" + script);
        assertLines(out, TRADES, "destinationId=B tradeQuantity=2 tradePrice=101", "destinationId=A orderId=A2 tradeQuantity=2");
        assertLines(out, "OMS OrderCancelEvent",
            "destinationId=A orderId=A2 externalOrderId=D3 reason=Self Trading Attempt cumulativeQuantity=2");
        assertLines(out, "OMS OrderStatusEvent", "orderId=A1 remainingQuantity=10");
        // off by default: the same source trades with itself
        out = run(PRE + script);
        assertLines(out, TRADES, "destinationId=B", "destinationId=A orderId=A2 tradeQuantity=2",
            "destinationId=A orderId=A1 tradeQuantity=3 tradePrice=100 counterPartySourceId=A", "orderId=A2 tradeQuantity=3");
    }

    @Test
    void n8_l2Feed() {
        List<String> out = run(PRE + "set feedStreamKey l2\nset maxSnapshotDepth 2\nset validateFeed true\n"
            + "set bookSnapshotInterval PT1S\nstart\n" + limit("A", "A1", "BUY", 10, "100")
            + "NodeStatusEvent nodeStatus=LEADER\n" + limit("B", "B1", "BUY", 5, "100.5") + limit("B", "B2", "BUY", 5, "99")
            + limit("C", "C1", "SELL", 17, "99.5") + "time +1000\n");
        String snapshot = "] instrumentType=EQUITY packageType=VENDOR_SNAPSHOT sourceId=NIAGARA symbol=";
        // nothing before leadership; the third level (99) is beyond the depth until the trades take the two above it
        assertChannel(out, "[" + level("New", 0, "100 side=BID size=10") + snapshot + "AAPL", "[" + snapshot + "MSFT",
            "[" + level("New", 0, "100.5 side=BID size=5") + "] instrumentType=EQUITY packageType=INCREMENTAL_UPDATE",
            "[{TradeEntry buyerOrderId=D2 matchId=1 price=100.5 sellerOrderId= side=SELL size=5 tradeType=REGULAR_TRADE}, "
                + "{TradeEntry buyerOrderId=D1 matchId=2 price=100 sellerOrderId= side=SELL size=10 tradeType=REGULAR_TRADE}, "
                + level("Update action=CANCEL", 0, "100.5 side=BID size=5") + ", " + level("Update action=CANCEL", 0, "100 side=BID size=10")
                + ", " + level("New", 0, "99 side=BID size=5") + ", " + level("New", 0, "99.5 side=ASK size=2") + "]",
            "[" + level("New", 0, "99 side=BID size=5") + ", " + level("New", 0, "99.5 side=ASK size=2") + snapshot + "AAPL",
            "[" + snapshot + "MSFT");
        assertLines(out, "LOG INFO DataValidator");
    }

    private static String level(String entry, int level, String priceSideSize) {
        return "{L2Entry" + entry + " level=" + level + " numberOfOrders=1 price=" + priceSideSize + "}";
    }

    /** Exactly these L2 messages on the channel, in order, each holding its fragment (exchange ids left out). */
    private static void assertChannel(List<String> out, String... fragments) {
        List<String> found = lines(out, "CHANNEL l2 PackageHeader entries=");
        assertEquals(fragments.length, lines(out, "CHANNEL").size(), String.join("\n", out));
        for (int i = 0; i < fragments.length; i++)
            assertTrue(found.get(i).replace("exchangeId=NIAGARA ", "").contains(fragments[i]), fragments[i] + "\nnot in " + found.get(i));
    }

    @Test
    void n9_marketClose() {
        List<String> out = run(PRE + "set marketCloseInterval PT2S\n" + LEAD + BOOK + limit("C", "C2", "SELL", 1, "101")
            + "time +2000\n" + limit("B", "B3", "BUY", 1, "99") + "time +2000\n");
        assertLines(out, "OMS OrderCancelEvent cancelType=EXPIRED",
            "destinationId=C orderId=C2 externalOrderId=D4 cumulativeQuantity=0 reason=Market is closed timestamp=1767225602000",
            "destinationId=A orderId=A1 externalOrderId=D1 cumulativeQuantity=7",
            "destinationId=B orderId=B3 timestamp=1767225604000");
    }

    @Test
    void n10_counters() {
        List<String> out = run(PRE + LEAD + limit("A", "A1", "BUY", 10, "100") + "time +999\n" + limit("C", "C1", "SELL", 1, "101")
            + "time +1\n" + limit("A", "A2", "BUY", 1, "99") + "time +1000\n");
        assertLines(out, "COUNTER", "OrderEntriesPoolSize=2", "BookLevelsPoolSize=4", "AAPL.#bids=1", "AAPL.#asks=1",
            "MSFT.#bids=0", "MSFT.#asks=0", "OrderEntriesPoolSize=3", "BookLevelsPoolSize=6", "AAPL.#bids=2");
    }

    @Test
    void n11_bootstrap() {
        List<String> out = run(PRE + "set feedStreamKey l2\nstart\n" + BOOK.substring(0, BOOK.indexOf("OrderNewRequest sourceId=C"))
            + limit("C", "C1", "SELL", 1, "105")
            + "OrderCancelEvent sourceId=NIAGARA destinationId=A orderId=A1 externalOrderId=D1 symbol=AAPL cancelType=EXPIRED\n"
            + "OrderRejectEvent sourceId=NIAGARA destinationId=C orderId=C1 externalOrderId=D3 symbol=AAPL\n"
            + "NodeStatusEvent nodeStatus=LEADER\n"
            + "OrderCancelEvent sourceId=NIAGARA destinationId=B orderId=B1 externalOrderId=D2 symbol=AAPL\n"
            + status("A", "D1") + status("B", "D2") + status("C", "D3"));
        assertChannel(out, "[" + level("New", 0, "100.5 side=BID size=5") + "] instrumentType=EQUITY packageType=VENDOR_SNAPSHOT",
            "[] instrumentType=EQUITY packageType=VENDOR_SNAPSHOT sourceId=NIAGARA symbol=MSFT");
        assertLines(out, "OMS", "OrderCancelEvent destinationId=B externalOrderId=D2",
            "OrderStatusEvent destinationId=A orderUnknown=true", "OrderStatusEvent destinationId=B orderStatus=NEW",
            "OrderStatusEvent destinationId=C orderUnknown=true");
    }

    @Test
    void n12_shutdownAndKillSwitch() {
        List<String> out = run(PRE + LEAD + "ShutdownRequest\nKillSwitchEvent\n");
        assertLines(out, "SHUTDOWN", "ShutdownResponse serviceId=NIAGARA");
        assertLines(out, "LOG INFO Killswitch", "event received by NIAGARA");
    }

    @Test
    void newOrderChecksRunInOrderAndTakeNoExternalId() {
        String order = "OrderNewRequest sourceId=A symbol=AAPL side=BUY quantity=5 ";
        List<String> out = run(PRE + LEAD
            + order + "orderId=1 orderType=STOP timeInForce=GOOD_TILL_DATE minQuantity=1\n"
            + order + "orderId=2 orderType=STOP timeInForce=FILL_OR_KILL\n"
            + order + "orderId=3 orderType=STOP timeInForce=DAY\n"
            + order + "orderId=4 orderType=LIMIT timeInForce=DAY displayQuantity=1\n"
            + order + "orderId=5 orderType=MARKET limitPrice=1 timeInForce=DAY\n"
            + order + "orderId=6 orderType=LIMIT limitPrice=1 displayQuantity=1 minQuantity=1\n"
            + order + "orderId=7 orderType=LIMIT limitPrice=1 minQuantity=1\n"
            + order + "orderId=8 orderType=LIMIT limitPrice=1 timeInForce=GOOD_TILL_CANCEL\n");
        assertLines(out, "OMS",
            "OrderRejectEvent orderId=1 reason=Unsupported TIF lansarenRejectCode=4",
            "OrderRejectEvent orderId=2 reason=Unsupported TIF",
            "OrderRejectEvent orderId=3 reason=Unsupported Order Type lansarenRejectCode=6",
            "OrderRejectEvent orderId=4 reason=Missing Limit Price lansarenRejectCode=3",
            "OrderRejectEvent orderId=5 reason=Unexpected Limit Price lansarenRejectCode=3",
            "OrderRejectEvent orderId=6 reason=Display Quantity lansarenRejectCode=1",
            "OrderRejectEvent orderId=7 reason=Min Quantity lansarenRejectCode=1",
            "OrderNewEvent orderId=8 externalOrderId=D1");
    }

    @Test
    void remaindersOfMarketAndIocAreCancelledAndPartialFillsRestWithoutNew() {
        String sell = "OrderNewRequest sourceId=C symbol=AAPL side=SELL quantity=4 ";
        List<String> out = run(PRE + LEAD + sell + "orderId=C1 orderType=MARKET timeInForce=DAY\n"
            + limit("A", "A1", "BUY", 3, "100")
            + sell + "orderId=C2 orderType=LIMIT limitPrice=100 timeInForce=IMMEDIATE_OR_CANCEL\n"
            + limit("A", "A2", "BUY", 3, "100") + sell + "orderId=C3 orderType=LIMIT limitPrice=100 timeInForce=DAY\n"
            + status("C", "D5"));
        assertLines(out, "OMS OrderCancelEvent", "destinationId=C orderId=C1 reason=No more market",
            "destinationId=C orderId=C2 reason=No more market");
        assertLines(out, "OMS OrderNewEvent", "orderId=A1", "orderId=A2");
        assertLines(out, TRADES, "orderId=A1", "orderId=C2 tradeQuantity=3 remainingQuantity=1", "orderId=A2",
            "orderId=C3 tradeQuantity=3 remainingQuantity=1");
        assertLines(out, "OMS OrderStatusEvent", "orderId=C3 orderStatus=PARTIALLY_FILLED remainingQuantity=1 limitPrice=100");
    }

    @Test
    void ackedOrdersGetPendingEventsFirst() {
        List<String> out = run(PRE + "set ackOrders true\n" + LEAD + limit("A", "A1", "BUY", 10, "100")
            + limit("A", "A2", "BUY", 1, "x").replace("limitPrice=x ", "") + replace("A", "A3", "A1", "D1", "BUY", 12, "100")
            + replace("B", "B1", "A1", "D1", "BUY", 12, "100"));
        assertLines(out, "OMS", "OrderPendingNewEvent destinationId=A orderId=A1 externalOrderId=D1",
            "OrderNewEvent orderId=A1 externalOrderId=D1", "OrderRejectEvent orderId=A2 reason=Missing Limit Price",
            "OrderPendingReplaceEvent orderId=A3 originalOrderId=A1 externalOrderId=D1", "OrderReplaceEvent orderId=A3 quantity=12",
            "OrderReplaceRejectEvent destinationId=B reason=Forbidden");
    }

    @Test
    void replaceRejectsAndPriceChangeLosesTimePriority() {
        List<String> out = run(PRE + LEAD + limit("A", "A1", "BUY", 5, "100") + limit("B", "B1", "BUY", 5, "100")
            + replace("A", "A2", "A1", "D1", "BUY", 5, "99") + replace("A", "A3", "A2", "D1", "BUY", 5, "100")
            + replace("B", "B2", "B1", "D1", "BUY", 5, "100") + replace("A", "A4", "A3", "D7", "BUY", 5, "100")
            + replace("A", "A4", "A3", "D1", "BUY", 5, "100").replace("externalOrderId=D1 ", "")
            + replace("A", "A4", "A3", "D1", "BUY", 5, "100").replace("LIMIT", "MARKET")
            + limit("C", "C1", "SELL", 5, "100"));
        assertLines(out, "OMS OrderReplaceRejectEvent",
            "destinationId=B orderId=B2 reason=Forbidden lansarenRejectCode=11",
            "destinationId=A orderId=A4 reason=Unknown Order lansarenRejectCode=11",
            "orderId=A4 reason=Missing Exchange Order ID lansarenRejectCode=13",
            "orderId=A4 reason=Replace is only applicable for LIMIT orders lansarenRejectCode=3");
        assertLines(out, TRADES, "destinationId=B orderId=B1 tradeQuantity=5", "destinationId=C");
    }

    @Test
    void replaceDownToFilledQuantityIsRejectedAndReplaceWithoutSideKeepsTheOrdersSide() {
        List<String> out = run(PRE + LEAD + limit("A", "A1", "BUY", 5, "100") + limit("C", "C1", "SELL", 2, "100")
            + replace("A", "A2", "A1", "D1", "BUY", 2, "100") + limit("B", "B1", "BUY", 1, "90")
            + limit("C", "C2", "SELL", 3, "105") + replace("B", "B2", "B1", "D3", "BUY", 1, "91").replace(" side=BUY", ""));
        assertLines(out, "OMS OrderReplaceRejectEvent", "orderId=A2 reason=Quantity is less than already filled amount");
        assertLines(out, "OMS OrderReplaceEvent", "orderId=B2 limitPrice=91");
        assertLines(out, TRADES, "orderId=A1 tradeQuantity=2", "orderId=C1 tradeQuantity=2");
    }

    @Test
    void repricedPartlyFilledOrderKeepsItsFillsAndTradesAtTheNewPrice() {
        List<String> out = run(PRE + LEAD + limit("A", "A1", "BUY", 10, "100") + limit("S", "S1", "SELL", 8, "100")
            + replace("A", "A2", "A1", "D1", "BUY", 10, "100.25") + limit("S", "S2", "SELL", 2, "100"));
        assertLines(out, "OMS OrderReplaceEvent", "orderId=A2 cumulativeQuantity=8 remainingQuantity=2 limitPrice=100.25");
        assertLines(out, TRADES, "orderId=A1 tradeQuantity=8", "orderId=S1",
            "orderId=A2 tradeQuantity=2 tradePrice=100.25 cumulativeQuantity=10 remainingQuantity=0 averagePrice=100.05",
            "orderId=S2 tradeQuantity=2 tradePrice=100.25");
    }

    @Test
    void offersRankAndCrossByDecimalValue() {
        // 100.5 carries a smaller exponent than 100, so its raw bits rank lower
        List<String> out = run(PRE + LEAD + limit("C", "C1", "SELL", 2, "100.5") + limit("C", "C2", "SELL", 2, "100")
            + limit("A", "A1", "BUY", 3, "100.75") + limit("B", "B1", "BUY", 1, "100.25") + limit("B", "B2", "BUY", 1, "100.5"));
        assertLines(out, TRADES, "orderId=C2 tradeQuantity=2 tradePrice=100", "orderId=A1",
            "orderId=C1 tradeQuantity=1 tradePrice=100.5", "orderId=A1 remainingQuantity=0",
            "orderId=C1 tradeQuantity=1 tradePrice=100.5 remainingQuantity=0", "orderId=B2");
        assertLines(out, "OMS OrderNewEvent", "orderId=C1", "orderId=C2", "orderId=B1");
    }
}
