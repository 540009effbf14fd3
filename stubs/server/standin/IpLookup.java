package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for the IP lookup service (whois.pconline.com.cn/ipJson.jsp): answers the caller's
 * address with province and city. It knows no addresses, so the province and city are always
 * empty; for the loopback caller (always the case here) it says "本机地址" like the real service,
 * and the client then saves nothing.
 */
public final class IpLookup implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/ipJson.jsp")) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        JsonObject r = new JsonObject();
        r.addProperty("ip", caller.isLoopbackAddress() ? "127.0.0.1" : caller.getHostAddress());
        for (String key : new String[] {"pro", "proCode", "city", "cityCode", "region", "regionCode"}) {
            r.addProperty(key, "");
        }
        r.addProperty("addr", caller.isLoopbackAddress() ? " 本机地址" : "");
        StandInServer.send(exchange, 200, "text/html", r.toString());
    }
}
