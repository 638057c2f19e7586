/*
 * Starts the tile server script as a separate process on a free port and collects the request
 * paths it prints. It then toggles the Map checkbox and checks that tiles of the current zoom, and
 * after Zoom in of the next zoom, are requested and painted, and that unchecking removes them.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The "Map" checkbox with the setting "tiles" pointing at the stand-in tile server.
 */
public class TilesTest
{
	@Test
	public void theMapShowsTilesOfTheServerThatTheSettingNames () throws Exception
	{
		final int port;
		// Binding port 0 gets a free port from the system; it is released before the server claims
		// it.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		final Process server = new ProcessBuilder("java", "stubs/TileServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		final List<String> asked = new CopyOnWriteArrayList<String>();
		// Daemon thread reading the server's output, one path per request, into a thread-safe list
		// the test polls.
		final Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(asked::add));
		reader.setDaemon(true);
		reader.start();
		// Waits until the server accepts connections.
		Ui.waitFor(() -> {
			try (Socket s = new Socket("localhost", port))
			{
				return true;
			}
			catch (final IOException ex)
			{
				return false;
			}
		});
		System.setProperty("tiles", "http://localhost:" + port);
		final Ui ui = new Ui();
		try
		{
			ui.edt(ui.frame.controlPanel.mapCheck::doClick);
			final int z = ui.frame.mapSurface.getZoom();
			Ui.waitFor(() -> tiled(ui));
			assertTrue(asked.toString(), asked.stream().anyMatch(p -> p.startsWith("/" + z + "/")));
			ui.click("Zoom in");
			Ui.waitFor(() -> asked.stream().anyMatch(p -> p.startsWith("/" + (z + 1) + "/")));
			ui.edt(ui.frame.controlPanel.mapCheck::doClick);
			assertTrue(!tiled(ui));
		}
		finally
		{
			// Cleared so later tests in the same JVM do not inherit it.
			System.clearProperty("tiles");
			ui.close();
			server.destroy();
		}
	}
	
	/** Whether the middle of the map shows the stand-in's tile colour. */
	private static boolean tiled (final Ui ui)
	{
		try
		{
			// Of three points, a tile's edge crosses two at most.
			final BufferedImage image = ui.paint();
			final int x = image.getWidth() / 2;
			final int y = image.getHeight() / 2;
			// Masks off alpha before comparing with the tile fill colour.
			return ((image.getRGB(x, y) & 0xffffff) == 0xdeecd6) || ((image.getRGB(x + 10, y + 20) & 0xffffff) == 0xdeecd6)
				|| ((image.getRGB(x + 20, y + 10) & 0xffffff) == 0xdeecd6);
		}
		catch (final Exception ex)
		{
			// Wrapped unchecked so this can serve as a waitFor condition.
			throw new IllegalStateException(ex);
		}
	}
}
