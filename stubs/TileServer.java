/*
 * Stand-in for a map tile server, for running the program where no tile server can be reached:
 * it renders no map, and answers every /{z}/{x}/{y}.png with a plain 256 x 256 PNG tile, edged so
 * that the tiles can be told apart. Start it as `java stubs/TileServer.java PORT` and point the
 * program at it with -Dtiles=http://localhost:PORT.
 */

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class TileServer
{
	private static final Pattern TILE = Pattern.compile("/\\d+/\\d+/\\d+\\.png");

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Each requested path is printed, one per line. TilesTest reads these lines to see
			// which zooms were requested.
			System.out.println(path);
			if (!TILE.matcher(path).matches()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tile.createGraphics();
			g.setColor(new Color(222, 236, 214));
			g.fillRect(0, 0, 256, 256);
			g.setColor(new Color(170, 190, 160));
			g.drawRect(0, 0, 255, 255);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(tile, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
	}
}
