// Stand-in for the Bigo Ads SDK (not on any registry): AdBid, the bid of an ad loaded with a bid
// string, with its price and the auction result notices.
package sg.bigo.ads.api;

public final class AdBid {
    private final double price;

    // The first auction notice settles the bid; later notices are ignored.
    private boolean settled;
    private boolean won;
    private double noticePrice;
    private String noticeNetwork;
    private int lossReason;

    /** The price is the bid string read as a number, or 0.0 when it is not a finite number. */
    AdBid(String bid) {
        double parsed;
        try {
            parsed = Double.parseDouble(bid.trim());
        } catch (NumberFormatException e) {
            parsed = 0.0;
        }
        price = Double.isNaN(parsed) || Double.isInfinite(parsed) ? 0.0 : parsed;
    }

    public double getPrice() {
        return price;
    }

    public void notifyWin(double price, String network) {
        if (settled) return;
        settled = true;
        won = true;
        noticePrice = price;
        noticeNetwork = network;
    }

    public void notifyLoss(double price, String network, int reason) {
        if (settled) return;
        settled = true;
        won = false;
        noticePrice = price;
        noticeNetwork = network;
        lossReason = reason;
    }
}
