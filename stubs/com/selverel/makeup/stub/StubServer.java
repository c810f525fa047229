/*
 * Each handler runs on the HttpServer's own threads. syncProducts finds lastModified with a regex
 * instead of parsing JSON, so each product must sit on one line, and a trailing comma on a line is
 * stripped before the lines are joined. faceDetect scales the fractions in p by the picture's
 * width for even indexes and its height for odd ones, rounding each; 0.33 of a 160-wide picture
 * gives 53.
 */
package com.selverel.makeup.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the product sync and face detection server (plain JDK, no Android). It is started
 * by tests and by hand (README), never by the app; point AppKeys.getShared().serverUrl at url().
 *
 * GET  syncProducts?token=N  answers the JSON array of the products in stubs/sync_products.json
 *                            (one product per line) whose lastModified is above N.
 * POST faceDetect            takes a JPEG and answers 40 comma-separated ints placed from its size:
 *                            a face box (left, top, right, bottom), then x,y pairs of eye A (the
 *                            eye on the picture's left) and eye B (each: left corner, top, right
 *                            corner, bottom), the outer lip (left corner, lower left, bottom, lower
 *                            right, right corner, upper centre) and the inner lip (left corner,
 *                            top, right corner, bottom), in FacePoints' order.
 *
 * Run: java -cp target/classes com.selverel.makeup.stub.StubServer [port]
 */
public class StubServer
{
	private static final File SYNC_FILE = new File("stubs/sync_products.json");
	private static final Pattern LAST_MODIFIED = Pattern.compile("\"lastModified\"\\s*:\\s*(-?\\d+)");

	private final HttpServer mServer;

	private StubServer(int port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/syncProducts", this::syncProducts);
		mServer.createContext("/faceDetect", this::faceDetect);
		mServer.start();
	}

	/** Starts a server on a free loopback port. */
	public static StubServer start() throws IOException
	{
		return new StubServer(0);
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** The base URL, ending in '/', to use as serverUrl. */
	public String url()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	private void syncProducts(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getQuery();
		long token = Long.parseLong(query == null ? "0" : query.replaceAll(".*token=(-?\\d+).*", "$1"));
		ArrayList<String> items = new ArrayList<String>();
		for (String line : Files.readAllLines(SYNC_FILE.toPath(), StandardCharsets.UTF_8))
		{
			Matcher m = LAST_MODIFIED.matcher(line);
			if (m.find() && Long.parseLong(m.group(1)) > token)
				items.add(line.trim().replaceAll(",$", ""));
		}
		answer(ex, 200, "[" + String.join(",\n", items) + "]");
	}

	private void faceDetect(HttpExchange ex) throws IOException
	{
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
		if (image == null)
		{
			answer(ex, 400, "not a picture");
			return;
		}
		float w = image.getWidth(), h = image.getHeight();
		float[] p = {
				0.25f, 0.20f, 0.75f, 0.80f,
				0.33f, 0.42f, 0.39f, 0.40f, 0.45f, 0.42f, 0.39f, 0.44f,
				0.55f, 0.42f, 0.61f, 0.40f, 0.67f, 0.42f, 0.61f, 0.44f,
				0.41f, 0.66f, 0.45f, 0.69f, 0.50f, 0.70f, 0.55f, 0.69f, 0.59f, 0.66f, 0.50f, 0.63f,
				0.44f, 0.66f, 0.50f, 0.655f, 0.56f, 0.66f, 0.50f, 0.675f };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.length; i++)
			sb.append(i == 0 ? "" : ",").append(Math.round(p[i] * (i % 2 == 0 ? w : h)));
		answer(ex, 200, sb.toString());
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in server at " + server.url());
	}
}
