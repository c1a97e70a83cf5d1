/*
 * Stand-in for the ad network's server, which is not rebuilt: it serves an <Ads> document with two
 * banners (top, then bottom) and their images on this machine. JDK only.
 *
 *   java stubs/AdServer.java PORT
 *
 * GET /ads        the <Ads> document; its URLs name the host the request came to
 * GET /banner/N   banner N (0 top, 1 bottom) as a PNG
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

public class AdServer {
    private static final Color[] COLORS = {new Color(0x3366cc), new Color(0xcc6633)};
    private static final int[] HEIGHTS = {25, 30};

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            StringBuilder xml = new StringBuilder("<Ads>");
            for (int i = 0; i < COLORS.length; i++) {
                xml.append("<Ad><Id>").append(i + 1).append("</Id>")
                        .append("<Src>").append(base).append("/banner/").append(i).append("?v=1</Src>")
                        .append("<Link>").append(base).append("/click?ad=").append(i + 1)
                        .append("@slot").append(i).append("</Link></Ad>");
            }
            send(exchange, 200, "text/xml", xml.append("</Ads>").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/banner/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int slot = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            send(exchange, 200, "image/png", banner(slot));
        });
        server.start();
        System.out.println("AdServer listening on " + port);
    }

    private static byte[] banner(int slot) throws IOException {
        BufferedImage image = new BufferedImage(220, HEIGHTS[slot], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(COLORS[slot]);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(8, 6, image.getHeight() - 12, image.getHeight() - 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
