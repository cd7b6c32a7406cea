/*
 * Stand-in for the forecast web site that MainActivity reads, which these machines cannot reach.
 * It serves, on 127.0.0.1:80 (stubs/hosts points the site's name here):
 *   /mare/modelli/vento-e-mare                      the page with the model and sea-area lists (the
 *                                                   file given as argument, its only data)
 *   /models/ventoemare/DATERUN.txt                  today's 00 UTC run, yyyyMMddHH
 *   /models/ventoemare/{model}_{zone}_web_{n}.png   a plain image for a listed model and zone, n 1 to
 *                                                   57 (sst: 1 only), whose colour changes with n
 * Anything else is 404. Run: java stubs/Sito.java stubs/vento-e-mare.html
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Sito {

    static final int ORARI = 57;
    static final Pattern MAPPA = Pattern.compile("/models/ventoemare/(\\w+)_(\\w+)_web_(\\d+)\\.png");

    public static void main(String[] args) throws IOException {
        byte[] pagina = Files.readAllBytes(Path.of(args[0]));
        String html = new String(pagina, StandardCharsets.UTF_8);
        List<String> modelli = codici(html, "campi");
        List<String> zone = codici(html, "aree");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            Matcher m = MAPPA.matcher(path);
            int n = m.matches() ? Integer.parseInt(m.group(3)) : 0;
            if (path.equals("/mare/modelli/vento-e-mare")) {
                rispondi(ex, "text/html; charset=utf-8", pagina);
            } else if (path.equals("/models/ventoemare/DATERUN.txt")) {
                String run = LocalDate.now(ZoneOffset.UTC).toString().replace("-", "") + "00";
                rispondi(ex, "text/plain", run.getBytes(StandardCharsets.US_ASCII));
            } else if (n >= 1 && modelli.contains(m.group(1)) && zone.contains(m.group(2))
                    && n <= (m.group(1).equals("sst") ? 1 : ORARI)) {
                rispondi(ex, "image/png", mappa(n));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        System.out.println("Sito: listening on 127.0.0.1:80, " + modelli.size() + " models, "
                + zone.size() + " areas");
    }

    /** The non-empty option values of the select with the given id. */
    static List<String> codici(String html, String id) {
        int inizio = html.indexOf("<select id=\"" + id + "\"");
        String select = html.substring(inizio, html.indexOf("</select>", inizio));
        List<String> codici = new ArrayList<>();
        Matcher m = Pattern.compile("<option value=\"([^\"]+)\"").matcher(select);
        while (m.find()) {
            codici.add(m.group(1));
        }
        return codici;
    }

    /** A plain 400x300 map whose hue moves on with the forecast slot n. */
    static byte[] mappa(int n) throws IOException {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        int colore = Color.HSBtoRGB((float) n / ORARI, 0.6f, 0.9f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, colore);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void rispondi(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(200, corpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corpo);
        }
    }
}
