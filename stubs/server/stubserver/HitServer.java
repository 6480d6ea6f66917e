package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the HIT server, which can't be had here. It speaks the line protocol that the app's
 * hit/ classes write and parse, on 127.0.0.1 (ports 2222 production, 2223 test), and computes every
 * reply from its data file and the request: logins, the logged-in vet's lists, animals filtered by
 * the condition tokens with the row limit, sample IDs stored by updates.
 *
 * Data file: one record a line, "login BNR15 PIN", or "list" / "animal" followed by FIELD=value
 * pairs; "animals count=N ..." stands for N animals whose UNTAUF_PNR and LOM count up from the
 * given ones. A value "today-N" is the date N days ago (dd.MM.yyyy).
 *
 * Alone: java stubs/server/stubserver/HitServer.java stubs/hit-data.txt [port ...]
 */
public class HitServer {

	private final Map<String, String> logins = new LinkedHashMap<>();
	private final List<Map<String, String>> lists = new ArrayList<>();
	private final List<Map<String, String>> animals = new ArrayList<>();
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final List<Thread> acceptors = new ArrayList<>();

	public HitServer(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] parts = line.trim().split("\\s+");
			if (parts[0].equals("login")) {
				logins.put(parts[1], parts[2]);
			} else if (parts[0].equals("list")) {
				lists.add(record(parts));
			} else if (parts[0].equals("animal")) {
				animals.add(record(parts));
			} else if (parts[0].equals("animals")) {
				Map<String, String> first = record(parts);
				int count = Integer.parseInt(first.remove("count"));
				for (int i = 0; i < count; i++) {
					Map<String, String> a = new LinkedHashMap<>(first);
					a.put("UNTAUF_PNR", Long.toString(Long.parseLong(first.get("UNTAUF_PNR")) + i));
					a.put("LOM", Long.toString(Long.parseLong(first.get("LOM")) + i));
					animals.add(a);
				}
			}
		}
	}

	private static Map<String, String> record(String[] parts) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			String key = parts[i].substring(0, parts[i].indexOf('='));
			String value = parts[i].substring(parts[i].indexOf('=') + 1);
			if (value.startsWith("today-")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -Integer.parseInt(value.substring(6)));
				value = new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
			}
			r.put(key, value);
		}
		return r;
	}

	public void start(int... ports) throws IOException {
		for (int port : ports) {
			ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			sockets.add(server);
			Thread t = new Thread(() -> {
				while (!server.isClosed()) {
					try {
						Socket client = server.accept();
						Thread session = new Thread(() -> serve(client));
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						// closed
					}
				}
			});
			t.setDaemon(true);
			t.start();
			acceptors.add(t);
		}
	}

	/** Returns once the ports are free again: a port closed during accept is released when accept ends. */
	public void stop() throws IOException, InterruptedException {
		for (ServerSocket s : sockets)
			s.close();
		sockets.clear();
		for (Thread t : acceptors)
			t.join();
		acceptors.clear();
	}

	/**
	 * The sample ID the server holds for an animal, "" when none.
	 */
	public synchronized String sampleId(String list, String pos) {
		for (Map<String, String> a : animals)
			if (a.get("UNTAUF_ANR").equals(list) && a.get("UNTAUF_PNR").equals(pos))
				return a.getOrDefault("BSEPID_SUB", "");
		return null;
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			String vet = null;
			send(out, List.of("=0:0/0:CONNECT:HIT Stand-in bereit"));
			String line;
			while ((line = in.readLine()) != null) {
				// *<n>:<action>:<entity>[/<fields>]:<data>
				String[] p = line.split(":", -1);
				String n = p[0].substring(1);
				String action = p[1];
				String entity = p[2].contains("/") ? p[2].substring(0, p[2].indexOf('/')) : p[2];
				String[] fields = p[2].contains("/") ? p[2].substring(p[2].indexOf('/') + 1).split(";") : new String[0];
				String[] data = p[3].split(";", -1);
				if (action.equals("XS") && entity.equals("LOGON")) {
					String pin = data[fields.length == 4 ? 2 : 1];
					boolean known = pin.equals(logins.get(data[0]));
					vet = known ? data[0] : null;
					send(out, List.of(known ? "=" + n + ":0/223:LOGON:angemeldet" : "=" + n + ":2/100:LOGON:Anmeldung abgelehnt"));
				} else if (action.equals("XS") && entity.equals("LOGOFF")) {
					send(out, List.of("=" + n + ":0/0:LOGOFF:abgemeldet"));
					return;
				} else if (vet == null) {
					send(out, List.of("=" + n + ":3/401:" + entity + ":nicht angemeldet"));
				} else if (action.equals("RS") && entity.equals("UNTAUF_K")) {
					String[] listFields = { "UNTAUF_ANR", "UNTAUF_BNR", "BNR15_TA", "MELD_DAT" };
					send(out, rows(n, entity, listFields, vetLists(vet)));
				} else if (action.startsWith("RS/R") && entity.equals("UNTAUF_E")) {
					send(out, rows(n, entity, fields, selectAnimals(vet, data, Integer.parseInt(action.substring(4)))));
				} else if ((action.equals("US") || action.equals("US/S")) && entity.equals("UNTAUF_E")) {
					send(out, List.of("=" + n + ":" + update(vet, fields, data, action.equals("US/S")) + ":UNTAUF_E:" + fields.length));
				} else {
					send(out, List.of("=" + n + ":9/999:" + entity + ":unbekannte Anfrage"));
				}
			}
		} catch (IOException e) {
			// connection ended
		}
	}

	private static void send(OutputStream out, List<String> lines) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String l : lines)
			b.append(l).append("\r\n");
		out.write(b.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * One "%" line a row (the first names entity and fields), then the closing line.
	 */
	private static List<String> rows(String n, String entity, String[] fields, List<Map<String, String>> rows) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			List<String> values = new ArrayList<>();
			for (String f : fields) {
				String v = f.equals("$ALPHALOM(LOM)") ? alphaLom(rows.get(i).get("LOM")) : rows.get(i).get(f);
				values.add(v == null || v.isEmpty() ? "%--" : v);
			}
			String head = i == 0 ? entity + "/" + String.join(";", fields) : "";
			lines.add("%" + n + "%" + (i + 1) + ":0/0:" + head + ":" + String.join(";", values));
		}
		lines.add("=" + n + ":0/" + rows.size() + ":" + entity + ":" + rows.size() + " Zeilen");
		return lines;
	}

	/**
	 * Readable ear tag: country code 276 as DE, then the number in groups.
	 */
	static String alphaLom(String lom) {
		if (lom.length() != 15 || !lom.startsWith("276"))
			return lom;
		return "DE " + lom.substring(3, 5) + " " + lom.substring(5, 8) + " " + lom.substring(8);
	}

	private synchronized List<Map<String, String>> vetLists(String vet) {
		List<Map<String, String>> res = new ArrayList<>();
		for (Map<String, String> l : lists)
			if (vet.equals(l.get("BNR15_TA")))
				res.add(l);
		return res;
	}

	private boolean ofVet(String vet, Map<String, String> animal) {
		for (Map<String, String> l : vetLists(vet))
			if (l.get("UNTAUF_ANR").equals(animal.get("UNTAUF_ANR")))
				return true;
		return false;
	}

	/**
	 * Condition tokens: FIELD EQ|GT value, joined by AND, then ORDER FIELD.
	 */
	private synchronized List<Map<String, String>> selectAnimals(String vet, String[] tokens, int max) {
		List<Map<String, String>> res = new ArrayList<>();
		String order = null;
		for (Map<String, String> a : animals) {
			boolean match = ofVet(vet, a);
			for (int i = 0; i < tokens.length; i++) {
				if (tokens[i].equals("ORDER")) {
					order = tokens[++i];
				} else if (!tokens[i].equals("AND")) {
					String v = a.getOrDefault(tokens[i], "");
					String op = tokens[++i];
					String want = tokens[++i];
					if (op.equals("EQ"))
						match &= v.equals(want);
					else if (op.equals("GT"))
						match &= Long.parseLong(v) > Long.parseLong(want);
				}
			}
			if (match)
				res.add(a);
		}
		if (order != null) {
			String key = order;
			res.sort(Comparator.comparingLong(a -> Long.parseLong(a.get(key))));
		}
		return res.size() > max ? new ArrayList<>(res.subList(0, max)) : res;
	}

	/**
	 * Stores the sample ID. Plain US refuses to replace another sample ID; US/S replaces it.
	 */
	private synchronized String update(String vet, String[] fields, String[] data, boolean force) {
		Map<String, String> req = new LinkedHashMap<>();
		for (int i = 0; i < fields.length && i < data.length; i++)
			req.put(fields[i], data[i]);
		for (Map<String, String> a : animals) {
			if (ofVet(vet, a) && a.get("UNTAUF_ANR").equals(req.get("UNTAUF_ANR"))
					&& a.get("UNTAUF_PNR").equals(req.get("UNTAUF_PNR")) && a.get("LOM").equals(req.get("LOM"))) {
				String old = a.getOrDefault("BSEPID_SUB", "");
				if (!force && !old.isEmpty() && !old.equals(req.get("BSEPID_SUB")))
					return "2/310";
				a.put("BSEPID_SUB", req.get("BSEPID_SUB"));
				a.put("UNTS_NDAT", req.get("UNTS_NDAT"));
				return "0/0";
			}
		}
		return "3/404";
	}

	public static void main(String[] args) throws IOException {
		HitServer server = new HitServer(Paths.get(args[0]));
		int[] ports = { 2222, 2223 };
		if (args.length > 1) {
			ports = new int[args.length - 1];
			for (int i = 1; i < args.length; i++)
				ports[i - 1] = Integer.parseInt(args[i]);
		}
		server.start(ports);
		System.out.println("HIT stand-in listening on 127.0.0.1 ports " + java.util.Arrays.toString(ports));
		synchronized (server) {
			try {
				server.wait();
			} catch (InterruptedException e) {
				// ended
			}
		}
	}
}
