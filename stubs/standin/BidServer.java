// Stand-in for the bid servers of the bid sources (not to be had): a small local HTTP server that
// reads an OpenRTB 2.x bid request (POST, JSON, gzipped or plain), answers one bid per impression
// whose tag id it has a bid for, at the price, markup and currency of its own settings, with win,
// billing and loss notice URLs back to itself, and records each notice it receives. It answers 204
// when it has no bid for any impression, 400 for a body that is no bid request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BidServer implements AutoCloseable {
    /** What the server bids for an impression: its CPM, ad markup and currency ("" names none). */
    public static final class Bid {
        final double price;
        final String markup;
        final String currency;

        public Bid(double price, String markup) {
            this(price, markup, "USD");
        }

        public Bid(double price, String markup, String currency) {
            this.price = price;
            this.markup = markup;
            this.currency = currency;
        }
    }

    private final HttpServer server;
    private final Map<String, Bid> bids = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<String> notices = new CopyOnWriteArrayList<>();
    private int bidCount;

    /** Listens on a free port of this machine. */
    public BidServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/bid", this::handleBid);
        server.createContext("/notice/", this::handleNotice);
        server.start();
    }

    /** The address to give a bid source in its "endpoint" parameter. */
    public String url() {
        return base() + "/bid";
    }

    /** Bids [bid] for the impressions of [tagId] from now on; null stops bidding for them. */
    public void bid(String tagId, Bid bid) {
        if (bid == null) bids.remove(tagId);
        else bids.put(tagId, bid);
    }

    /** The bid requests received, in order. */
    public List<JSONObject> requests() {
        return requests;
    }

    /** The notices received, in order, each as its kind and query: "win?price=1.6&imp=...". */
    public List<String> notices() {
        return notices;
    }

    private String base() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void handleBid(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            answer(exchange, new JSONObject(body));
        } catch (JSONException e) {
            ConfigServer.reply(exchange, 400, JSONObject.quote(e.getMessage()));
        }
    }

    private void answer(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        requests.add(request);
        JSONArray imps = request.optJSONArray("imp");
        JSONArray answers = new JSONArray();
        String currency = null;
        for (int i = 0; imps != null && i < imps.length(); i++) {
            JSONObject imp = imps.getJSONObject(i);
            Bid bid = bids.get(imp.optString("tagid"));
            if (bid == null) continue;
            currency = bid.currency;
            String notice = base() + "/notice/%s?imp=${AUCTION_IMP_ID}&price=${AUCTION_PRICE}";
            JSONObject item = new JSONObject()
                    .put("id", "bid-" + (++bidCount))
                    .put("impid", imp.optString("id"))
                    .put("price", bid.price)
                    .put("adm", bid.markup)
                    .put("crid", "creative-" + bidCount)
                    .put("nurl", String.format(notice, "win"))
                    .put("burl", String.format(notice, "bill"))
                    .put("lurl", String.format(notice, "loss") + "&reason=${AUCTION_LOSS}");
            answers.put(item);
        }
        if (answers.length() == 0) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JSONObject seat = new JSONObject().put("seat", "standin").put("bid", answers);
        JSONObject response = new JSONObject().put("id", request.optString("id")).put("seatbid", new JSONArray().put(seat));
        if (!currency.isEmpty()) response.put("cur", currency);
        ConfigServer.reply(exchange, 200, response.toString());
    }

    private void handleNotice(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring("/notice/".length());
        notices.add(kind + "?" + exchange.getRequestURI().getQuery());
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
