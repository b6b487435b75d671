package stubs;

/**
 * Starts every stand-in on localhost in this JVM (see stubs/run and the README).
 */
public class Stubs {
    public static void main(String[] args) throws Exception {
        WebService web = WebService.create(WebService.PORT);
        web.start();
        System.out.println("web service on http://localhost:" + web.getPort() + "/");
    }
}
