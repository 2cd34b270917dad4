// Stands in for the backend's web pages (what-is page, card cash-in pages) and its multipart upload parsing.
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Pages {

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** mtcash.jsp (what-is page); any other .jsp/.html answers with a short page naming it. */
    static String page(String path, Map<String, String> q) {
        String lang = q.containsKey("lang") ? q.get("lang") : "fr";
        if (path.endsWith("/mtcash.jsp"))
            return html("Le portefeuille", "<p lang=\"" + esc(lang) + "\">Le portefeuille est un porte-monnaie mobile: envoyez de l'argent, payez vos factures "
                    + "et vos achats chez les marchands, rechargez votre telephone et retirez des especes chez nos agents.</p>");
        return html("Le portefeuille", "<p>Page " + esc(path) + "</p>");
    }

    /**
     * sendRequest.jsp shows the card form of a pending card cash-in (trxReqId); payRequest.jsp takes
     * the card, credits the wallet and tells the app through its "Android" JavaScript bridge.
     */
    static String cardCashIn(WalletServer srv, String path, Map<String, String> q) {
        synchronized (srv.store) {
            Store.TrxRequest r = null;
            for (Store.TrxRequest x : srv.store.requests) if (x.id.equals(q.get("trxReqId")) && "CARD".equals(x.type)) r = x;
            if (r == null) return html("Paiement par carte", "<p id=\"error\">Demande inconnue ou expiree.</p>");
            Store.Entity e = srv.store.entity(r.requesterId);
            if (!"PENDING".equals(r.status)) return html("Paiement par carte", "<p id=\"status\">Cette demande est deja traitee (" + esc(r.status) + ").</p>");
            String total = Store.money(new BigDecimal(r.amount).add(new BigDecimal(r.fees)));
            if (path.endsWith("/sendRequest.jsp"))
                return html("Paiement par carte", "<p>Recharge du portefeuille " + esc(e.phone) + ": " + r.amount + " MAD + frais " + r.fees
                        + " MAD = <b id=\"total\">" + total + " MAD</b></p><form method=\"get\" action=\"payRequest.jsp\">"
                        + "<input type=\"hidden\" name=\"trxReqId\" value=\"" + esc(r.id) + "\"><input type=\"hidden\" name=\"canal\" value=\"" + esc(q.get("canal")) + "\">"
                        + "<p>Numero de carte <input name=\"cardNumber\" inputmode=\"numeric\" maxlength=\"19\"></p>"
                        + "<p>Expiration (MM/AA) <input name=\"expiry\" maxlength=\"5\"></p><p>CVV <input name=\"cvv\" maxlength=\"3\"></p>"
                        + "<button type=\"submit\">Payer " + total + " MAD</button></form>");
            String card = q.containsKey("cardNumber") ? q.get("cardNumber").replace(" ", "") : "";
            if (!luhn(card) || q.get("cvv") == null || !q.get("cvv").matches("\\d{3}"))
                return html("Paiement refuse", "<p id=\"error\">Carte invalide.</p><script>if(window.Android)Android.paymentCallBackMethod('001');</script>");
            Store.Account acc = srv.store.defaultAccount(e);
            acc.balance = acc.balance.add(new BigDecimal(r.amount));
            srv.store.record(e, acc, "C", "CARD", r.amount, "**** " + card.substring(card.length() - 4) + "|Carte bancaire", e.phone, "Carte bancaire",
                    "T" + srv.store.next(), false);
            r.status = "DONE";
            return html("Paiement accepte", "<p id=\"status\">Votre portefeuille est credite de " + r.amount + " MAD. Nouveau solde: "
                    + Store.money(Store.total(e)) + " MAD</p><script>if(window.Android)Android.paymentCallBackMethod('000');</script>");
        }
    }

    static boolean luhn(String n) {
        if (!n.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}

/** multipart/form-data body: part name -> bytes. */
final class Multipart {

    static Map<String, byte[]> parse(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String b = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                byte[] data = new byte[end - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                int n = head.indexOf("name=\"");
                if (n >= 0) parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), data);
            }
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
