/*
 * Runs one TCP session with the HIT server: connect, login, then list, animal and update requests,
 * then logoff. connect must come first because it opens the socket and the streams that HitMessage
 * reaches through getInFromServer and getOutToServer. logoff closes that socket. Each request
 * sends one message with sendAlone, reads the reply lines through recieve and wraps them in reply
 * objects. List and animal replies are chained, each built with the one before it.
 */
package de.welnedor.hitscanner.hit;

import de.welnedor.hitscanner.hit.message.HitAnimalUpdate;
import de.welnedor.hitscanner.hit.message.HitAnimals;
import de.welnedor.hitscanner.hit.message.HitLists;
import de.welnedor.hitscanner.hit.message.HitLogin;
import de.welnedor.hitscanner.hit.message.HitLogoff;
import de.welnedor.hitscanner.hit.message.HitMessage;
import de.welnedor.hitscanner.hit.recievers.HitAnimalsReply;
import de.welnedor.hitscanner.hit.recievers.HitConnectReply;
import de.welnedor.hitscanner.hit.recievers.HitListsReply;
import de.welnedor.hitscanner.hit.recievers.HitLoginReply;
import de.welnedor.hitscanner.hit.recievers.HitLogoutReply;
import de.welnedor.hitscanner.hit.recievers.HitUpdateReply;
import de.welnedor.hitscanner.interfaces.IAnimals;
import de.welnedor.hitscanner.interfaces.ILists;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class HitConnector {

	private final String HIT_ADRESS = "hitserver.hi-tier.de";
	private final String BACKUP_HIT_ADRESS = "hitbackup.hi-tier.de";
	/**
	 * Port used by connect(true); HIT_PORT is used otherwise.
	 */
	private int HIT_PORT_TEST = 2223;
	private int HIT_PORT = 2222;

	/**
	 * Set by connect, replaced when it falls back to the backup host, and used by HitMessage via
	 * the getters.
	 */
	private DataOutputStream outToServer;
	private BufferedReader inFromServer;
	private Socket clientSocket;

	public HitConnector() {
	}

	/**
	 * Only the first reply line is checked. An IOException, including a reply that isConnected
	 * rejects, closes the first socket and repeats the same steps on the backup host on the same
	 * port. That backup reply is returned without an isConnected check, and failures there
	 * propagate to the caller.
	 */
	public HitConnectReply connect(boolean isTest) throws java.io.IOException {
		int port;
		if (isTest == true)
			port = HIT_PORT_TEST;
		else
			port = HIT_PORT;

		HitConnectReply reply;
		try {
			clientSocket = new Socket(HIT_ADRESS, port);
			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			inFromServer = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			Vector<String> res = recieve();
			reply = new HitConnectReply(res.get(0));
			if (!reply.isConnected())
				throw new IOException();
		} catch (IOException e) { // if we have a connectionProblem with the server we will try to connect to backup server;
			// The first socket is closed before the fields are overwritten, so it is not left
			// open.
			if (clientSocket != null)
				clientSocket.close();
			clientSocket = new Socket(BACKUP_HIT_ADRESS, port);
			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			inFromServer = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			Vector<String> res = recieve();
			reply = new HitConnectReply(res.get(0));
		}

		return reply;
	}

	/**
	 * A number containing "/" is split, and its first two parts are passed separately. The result
	 * holds one reply per line received.
	 */
	public HitLoginReply[] login(String nbr15, String pin) throws IOException {
		HitMessage msg;
		if (nbr15.contains("/")) {
			String[] names = nbr15.split("/");
			msg = new HitLogin(names[0], names[1], pin, 4);
		} else
			msg = new HitLogin(nbr15, pin, 4);
		msg.sendAlone(this);
		Vector<String> msgs = recieve();
		HitLoginReply[] res;
		HitLoginReply reply;
		boolean connected = false;
		res = new HitLoginReply[msgs.size()];
		for (int i = 0; i < msgs.size(); i++) {
			reply = new HitLoginReply(msgs.get(i));
			res[i] = reply;
			// Once any line reports success the flag stays true; lines [fail, ok] count as logged
			// in.
			connected |= reply.isSuccess();
		}
		if (!connected)
			throw new IOException("login failed");

		return res;
	}

	/**
	 * The finally block closes the socket even when sending or reading throws, so connect is
	 * needed before further use.
	 */
	public HitLogoutReply logoff() throws IOException {
		HitMessage msg = new HitLogoff();
		try {
			msg.sendAlone(this);
			Vector<String> res = recieve();
			return new HitLogoutReply(res.get(0));
		} finally {
			// the session ends here; closing the socket closes its streams too
			clientSocket.close();
		}
	}

	/**
	 * The cutoff is now minus nbrDays, and a list is kept only if its dd.MM.yyyy date parses to a
	 * time strictly after that cutoff. With nbrDays 100, a list dated exactly 100 days ago parses
	 * to midnight, which is before the cutoff, so it is dropped.
	 */
	public List<ILists> retrieveLists(int nbrDays) throws IOException {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, -nbrDays);
		SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy");
		HitMessage msg = new HitLists();
		msg.sendAlone(this);
		Vector<String> msgs = recieve();
		List<ILists> res = new ArrayList<ILists>();
		HitListsReply previous = null;

		// The final reply line is never turned into a list. The chain advances through every line,
		// including lists the date check drops.
		for (int i = 0; i < msgs.size() - 1; i++) {
			previous = new HitListsReply(msgs.get(i), previous);
			try
			{
				if (date.getTime().before(formater.parse(previous.getDate())))
					res.add(previous);
			}
			catch(Exception e)
			{
				// lists with an unparsable date are skipped
			}
		}
		return res;
	}

	/**
	 * It first asks with the user number. If that yields no animals, it asks again without the
	 * user and returns those results instead.
	 */
	public List<IAnimals> retrieveAnimals(long user, long listNum, int max,
			long minPos) throws IOException {
		HitMessage msg = new HitAnimals(user, listNum, max, minPos);
		msg.sendAlone(this);
		Vector<String> msgs = recieve();
		List<IAnimals> res = new ArrayList<IAnimals>();
		HitAnimalsReply previous = null;
		int i;
		for (i = 0; i < msgs.size() - 1; i++) {
			if (msgs.get(i) != null) {
				previous = new HitAnimalsReply(msgs.get(i), previous);
				res.add(previous);
			}
		}
		if (res.size() == 0) {
			// nothing found for this user and list, so request the list again without the user number
			msg = new HitAnimals(listNum, max, minPos);
			msg.sendAlone(this);
			msgs = recieve();
			// Reset so the second chain does not link to replies from the first request.
			previous = null;
			for (i = 0; i < msgs.size() - 1; i++) {
				if (msgs.get(i) != null) {
					previous = new HitAnimalsReply(msgs.get(i), previous);
					res.add(previous);
				}
			}
		}
		return res;
	}

	/**
	 * Each loop pass overwrites success, so only the last reply line decides. An empty reply
	 * leaves it false, which triggers the second send with true as its first argument.
	 */
	public boolean updateAnimal(IAnimals animal) throws IOException {
		HitMessage msg = new HitAnimalUpdate(false, animal.getUser() + "",
				animal.getListNumber() + "", animal.getAnimalPos() + "",
				animal.getAnimalID(), animal.getDate(), animal.getTierArt(),
				animal.getProbeID());
		msg.sendAlone(this);
		Vector<String> msgs = recieve();
		boolean success = false;
		for (String m : msgs) {
			success = new HitUpdateReply(m, null).isGood();
		}
		if (!success) {
			msg = new HitAnimalUpdate(true, animal.getUser() + "",
					animal.getListNumber() + "", animal.getAnimalPos() + "",
					animal.getAnimalID(), animal.getDate(), animal.getTierArt(),
					animal.getProbeID());
			msg.sendAlone(this);
			msgs = recieve();
			for (String m : msgs) {
				success = new HitUpdateReply(m, null).isGood();
			}
		}

		return success;
	}

	public BufferedReader getInFromServer() {
		return inFromServer;
	}

	public DataOutputStream getOutToServer() {
		return outToServer;
	}

	public Vector<String> recieve() throws IOException {
		return HitMessage.recieve(this);
	}

	/**
	 * Runs the full sequence against the test port, printing each reply: connect, login, lists
	 * from the last 100 days, then logoff.
	 */
	public static void main(String[] args) {
		HitConnector test = new HitConnector();
		try {
			HitConnectReply connectRep = test.connect(true);
			System.out.println(connectRep);

			HitLoginReply[] logReps = test.login("YOUR_BETRIEBSNUMMER", "YOUR_PIN");
			for (int i = 0; i < logReps.length; i++) {
				System.out.println(logReps[i]);
				System.out.println(logReps[i].isSuccess());
			}

			List<ILists> lists = test.retrieveLists(100);
			for (int i = 0; i < lists.size(); i++) {
				System.out.println(lists.get(i));
			}
			System.out.println("---------------");
			HitLogoutReply logoffRep = test.logoff();
			System.out.println(logoffRep);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
