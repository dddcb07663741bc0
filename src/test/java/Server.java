/*
 * Runs a local HTTP server for the tests. put and putPicture fill a shared map from path to bytes.
 * Each request path is recorded in order of arrival before the handler answers with the stored
 * body. Both collections are concurrent types because the handler runs on the server's threads
 * while tests read and fill them.
 */
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on this machine for the tests, at the port the shipped root list's HTTP item
 * names. Paths without content answer 404.
 */
final class Server
{
  static final String BASE = "http://localhost:8080";
  final Map<String, byte[]> content = new ConcurrentHashMap<String, byte[]>();
  final List<String> requests = new CopyOnWriteArrayList<String>();
  private final HttpServer server;

  Server() throws Exception
  {
    // Binding fails if another Server still holds port 8080, so each one must be stopped before
    // the next is created.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requests.add(path);
      byte[] body = content.get(path);
      // A length of -1 tells HttpServer that no body follows, which is used for the 404 case.
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        if (body != null)
        {
          out.write(body);
        }
      }
    });
    server.start();
  }

  Server put(String path, String text)
  {
    // getBytes uses the platform default charset, so non-ASCII text is encoded according to that
    // charset.
    content.put(path, text.getBytes());
    return this;
  }

  /** Serves a one-colour PNG picture of the given size. */
  Server putPicture(String path, int width, int height) throws Exception
  {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
    content.put(path, png.toByteArray());
    return this;
  }

  void stop()
  {
    server.stop(0);
  }
}
