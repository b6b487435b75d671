package stubs;

/**
 * Starts every stand-in on localhost in this JVM (see stubs/run and the README).
 */
public class Stubs {
    public static void main(String[] args) throws Exception {
        WebService web = WebService.create(WebService.PORT);
        web.start();
        System.out.println("web service on http://localhost:" + web.getPort() + "/");
        new DataServer(DataServer.TCP_PORT, DataServer.WS_PORT);
        System.out.println("data server on tcp " + DataServer.TCP_PORT + ", websocket " + DataServer.WS_PORT);
        FuturesServer.start(FuturesServer.PORT);
        System.out.println("futures service on ws://localhost:" + FuturesServer.PORT + "/");
        try {
            SearchComponent.start();
            System.out.println("chat user search on search." + SearchComponent.DOMAIN);
        } catch (Exception e) {
            System.out.println("chat user search not started (is stubs/xmpp/start run?): " + e);
        }
    }
}
