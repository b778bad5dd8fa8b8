/*
 * Stand-in for the SNMP agent of a switch (not a real agent): answers GET, GETNEXT and GETBULK on
 * UDP at 127.0.0.1 (or the loopback address HOST) from the walk file DATA_DIR/walk.txt (lines "OID = TYPE: value", TYPE one of
 * INTEGER, Counter32, Counter64, Gauge32, STRING, Hex-STRING, OID, IpAddress, Timeticks).
 * SNMPv1/v2c requests must carry the community of DATA_DIR/device.properties (community=);
 * SNMPv3 requests the USM user it names (user=, authProtocol=MD5|SHA, authPassword=,
 * privProtocol=DES|AES|3DES, privPassword=), kept apart from the JVM's shared USM so that a client may
 * run in the same process. The context name is not looked at. Nothing is set. With moving=true, time
 * moves as on a device: Timeticks values count up from the agent's start, and each Counter32/Counter64
 * value grows by its walk value every minute (so its rate is the walk value / 60 per second), as do the
 * 8-byte octet string counters (Fibre Alliance MIB) under the OIDs that octetCounters= lists (commas).
 *
 * usage: SnmpAgent DATA_DIR PORT [HOST]
 */
package stubs.device;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAgent implements CommandResponder {

	private final TreeMap<OID, Variable> walk = new TreeMap<>();
	private final String community;
	private final Snmp snmp;
	private final DefaultUdpTransportMapping transport;
	private final long started = System.currentTimeMillis();
	private final boolean moving;
	private final List<OID> octetCounters = new ArrayList<>();

	public SnmpAgent(File dataDir, int port) throws IOException {
		this(dataDir, "127.0.0.1", port);
	}

	public SnmpAgent(File dataDir, String host, int port) throws IOException {
		DeviceData device = new DeviceData(dataDir.toPath());
		community = device.option("community", "public");
		moving = Boolean.parseBoolean(device.option("moving", "false"));
		for (String oid : device.option("octetCounters", "").split(",")) {
			if (!oid.isBlank()) {
				octetCounters.add(new OID(oid.trim().replaceFirst("^\\.", "")));
			}
		}
		for (String line : Files.readAllLines(new File(dataDir, "walk.txt").toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf(" = ");
			int colon = line.indexOf(':', eq + 3);
			if (eq < 0 || colon < 0) {
				continue;
			}
			String oid = line.substring(0, eq).trim();
			walk.put(new OID(oid.startsWith(".") ? oid.substring(1) : oid),
					parse(line.substring(eq + 3, colon).trim(), line.substring(colon + 1).trim()));
		}

		byte[] engineId = MPv3.createLocalEngineID(new OctetString("stand-in-" + port));
		// The engine boots count passed here stays 0 on every start, whereas an RFC 3414 agent
		// raises snmpEngineBoots each time it restarts.
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString(engineId), 0);
		String user = device.option("user", null);
		if (user != null) {
			String auth = device.option("authProtocol", "");
			String priv = device.option("privProtocol", "");
			OID authId = auth.equalsIgnoreCase("MD5") ? AuthMD5.ID : auth.equalsIgnoreCase("SHA") ? AuthSHA.ID : null;
			OID privId = priv.equalsIgnoreCase("AES") ? PrivAES128.ID : priv.equalsIgnoreCase("DES") ? PrivDES.ID
					: priv.equalsIgnoreCase("3DES") ? Priv3DES.ID : null;
			usm.addUser(new OctetString(user), new UsmUser(new OctetString(user), authId,
					authId == null ? null : new OctetString(device.option("authPassword", null)), privId,
					privId == null ? null : new OctetString(device.option("privPassword", null))));
		}
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		transport = new DefaultUdpTransportMapping(new UdpAddress(host + "/" + port));
		snmp = new Snmp(dispatcher, transport);
		snmp.addCommandResponder(this);
		snmp.listen();
	}

	/** The UDP port the agent listens on (the one picked by the system when 0 was given). */
	public int getPort() {
		return transport.getListenAddress().getPort();
	}

	public void close() throws IOException {
		snmp.close();
	}

	private static Variable parse(String type, String value) {
		if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
			value = value.substring(1, value.length() - 1);
		}
		String number = value.replaceAll("^[^(]*\\((\\d+)\\).*$", "$1");
		switch (type) {
		case "INTEGER":
			return new Integer32(Integer.parseInt(number));
		case "Counter32":
			return new Counter32(Long.parseLong(number));
		case "Counter64":
			return new Counter64(Long.parseUnsignedLong(number));
		case "Gauge32":
			return new Gauge32(Long.parseLong(number));
		case "Timeticks":
			return new TimeTicks(Long.parseLong(number));
		case "Hex-STRING":
			return value.isEmpty() ? new OctetString() : OctetString.fromHexString(value.replace(':', ' ').trim(), ' ');
		case "OID":
			return new OID(value.startsWith(".") ? value.substring(1) : value);
		case "IpAddress":
			return new IpAddress(value);
		default:
			return new OctetString(value);
		}
	}

	@Override
	public void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		if (request == null) {
			return;
		}
		int mp = event.getMessageProcessingModel();
		if (mp != 3 && !community.equals(new String(event.getSecurityName(), StandardCharsets.UTF_8))) {
			return; // wrong community: dropped, as an agent does
		}
		boolean v1 = mp == 0;
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.clear();
		response.setRequestID(request.getRequestID());
		response.setErrorStatus(0);
		response.setErrorIndex(0);
		int type = request.getType();
		int max = Math.min(event.getMaxSizeResponsePDU(), 65000) - 200;
		if (type == PDU.GETBULK && !v1) {
			int nonRepeaters = Math.max(0, Math.min(request.getNonRepeaters(), request.size()));
			for (int i = 0; i < nonRepeaters; i++) {
				response.add(next(request.get(i).getOid()));
			}
			OID[] cursors = new OID[request.size() - nonRepeaters];
			for (int i = 0; i < cursors.length; i++) {
				cursors[i] = request.get(nonRepeaters + i).getOid();
			}
			// A max-repetitions of 0 or less still yields one round of repeaters here, while RFC
			// 3416 returns only the non-repeaters when max-repetitions is 0.
			fill: for (int r = 0; r < Math.max(1, request.getMaxRepetitions()); r++) {
				boolean more = false;
				for (int i = 0; i < cursors.length; i++) {
					VariableBinding vb = next(cursors[i]);
					response.add(vb);
					if (response.getBERLength() > max && response.size() > 1) {
						response.trim();
						break fill;
					}
					cursors[i] = vb.getOid();
					more |= !vb.getVariable().isException();
				}
				if (!more) {
					break;
				}
			}
		} else if (type == PDU.GET || type == PDU.GETNEXT || type == PDU.GETBULK) {
			// For a v1 request a GETBULK reaches this loop and is answered as a GETNEXT, although
			// SNMPv1 defines no GetBulk request.
			for (int i = 0; i < request.size(); i++) {
				OID oid = request.get(i).getOid();
				VariableBinding vb;
				if (type == PDU.GET) {
					vb = new VariableBinding(oid, get(oid));
				} else {
					vb = next(oid);
				}
				if (v1 && vb.getVariable().isException()) {
					response = (PDU) request.clone();
					response.setType(PDU.RESPONSE);
					response.setErrorStatus(PDU.noSuchName);
					response.setErrorIndex(i + 1);
					break;
				}
				response.add(vb);
			}
		} else {
			response = (PDU) request.clone();
			response.setType(PDU.RESPONSE);
			response.setErrorStatus(v1 ? PDU.readOnly : PDU.notWritable);
			response.setErrorIndex(1);
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(mp, event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
			event.setProcessed(true);
		} catch (Exception e) {
			System.err.println("SnmpAgent: " + e);
		}
	}

	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> e = walk.higherEntry(oid);
		return e == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(e.getKey(), now(e.getKey(), e.getValue()));
	}

	/** A walk value as it reads now: an object the walk knows (it holds its parent's OIDs) lacks only the instance. */
	private Variable get(OID oid) {
		Variable v = walk.get(oid);
		if (v != null) {
			return now(oid, v);
		}
		OID parent = new OID(oid).trim();
		Map.Entry<OID, Variable> e = walk.higherEntry(parent);
		return e != null && e.getKey().startsWith(parent) ? Null.noSuchInstance : Null.noSuchObject;
	}

	private Variable now(OID oid, Variable v) {
		if (!moving) {
			return v;
		}
		long ms = System.currentTimeMillis() - started;
		if (v instanceof TimeTicks) {
			return new TimeTicks((((TimeTicks) v).getValue() + ms / 10) & 0xFFFFFFFFL);
		} else if (v instanceof Counter32) {
			return new Counter32((((Counter32) v).getValue() * (60000 + ms) / 60000) & 0xFFFFFFFFL);
		} else if (v instanceof Counter64) {
			return new Counter64(((Counter64) v).getValue() * (60000 + ms) / 60000);
		} else if (v instanceof OctetString && ((OctetString) v).length() == 8 && octetCounters.stream().anyMatch(oid::startsWith)) {
			long value = ByteBuffer.wrap(((OctetString) v).getValue()).getLong();
			return new OctetString(ByteBuffer.allocate(8).putLong(value * (60000 + ms) / 60000).array());
		}
		return v;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: SnmpAgent DATA_DIR PORT [HOST]");
			System.exit(2);
		}
		String host = args.length > 2 ? args[2] : "127.0.0.1";
		SnmpAgent agent = new SnmpAgent(new File(args[0]), host, Integer.parseInt(args[1]));
		System.out.println("SNMP agent on " + host + ":" + agent.getPort() + " (" + agent.walk.size() + " objects)");
		Thread.currentThread().join();
	}
}
