package com.seldania.sanscreen.acquisition.snmp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;

import com.seldania.sanscreen.acquisition.snmp.config.SnmpConfig;

/**
 * Reads a record and a table by their IF-MIB names from an SNMP agent on 127.0.0.1, with the MIB
 * modules shipped in /mibs/.
 */
public class SnmpConnectionTest {

	@Test
	public void readsRecordAndTableRowsByMibNames() throws Exception {
		// A TreeMap keeps the OIDs in order, so the agent can answer GETNEXT with higherEntry.
		TreeMap<OID, Variable> data = new TreeMap<>();
		data.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("fabric switch"));
		// This builds two ifTable rows under the ifTable column prefix 1.3.6.1.2.1.2.2.1: column 1
		// holds ifIndex, column 2 holds ifDescr and column 3 holds ifType. Each column's cells are
		// suffixed by ifIndex 1 and 2.
		for (int ifIndex = 1; ifIndex <= 2; ifIndex++) {
			data.put(new OID("1.3.6.1.2.1.2.2.1.1." + ifIndex), new Integer32(ifIndex));
			data.put(new OID("1.3.6.1.2.1.2.2.1.2." + ifIndex), new OctetString("fc1/" + ifIndex));
			data.put(new OID("1.3.6.1.2.1.2.2.1.3." + ifIndex), new Integer32(56));
		}
		// This OID sorts after every ifTable cell. A GETNEXT past the table's last cell therefore
		// gets an OID outside the table rather than endOfMibView.
		data.put(new OID("1.3.6.1.2.1.4.1.0"), new Integer32(2));
		// Port 0 lets the system pick a free port, which the config below reads back from
		// transport.getListenAddress().
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		Snmp agent = startAgent(transport, data);
		try {
			// The classpath resource is turned into a File, so this needs the mibs directory to
			// exist on disk rather than inside a jar.
			File mibs = new File(SnmpConnectionTest.class.getResource("/mibs/").toURI());
			SnmpMIBs.loadMIBs(mibs, () -> new String[] { "IF-MIB" }, false, true);
			// The config targets the agent's chosen port with SNMPv2 and the community public. The
			// agent accepts any community.
			SnmpConfig config = new SnmpConfig("127.0.0.1", transport.getListenAddress().getPort(), 2000, 0, 10, 0,
					false, SnmpConfig.SnmpVersion.V2, "public", null, SnmpConfig.AuthProtocol.NO_AUTH, null,
					SnmpConfig.PrivProtocol.NONE, null, "test", false, 0, 0, false);
			// The connection is closed by try-with-resources before the finally block closes the
			// agent.
			try (SnmpConnection connection = SnmpConnectionFactory.createNonRecordingConnection(config)) {
				connection.connect();
				assertEquals("fabric switch", connection.readRecord("sysDescr").getRecord("sysDescr"));

				// The ifIndex value is read from each row's OID suffix, through getIndex, rather
				// than from a requested column.
				SnmpTable table = connection.readTable("ifTable", "ifType", "ifDescr");
				assertEquals(2, table.getTable().size());
				SnmpRecord second = table.getTable().get(1);
				assertEquals("2", second.getIndex("ifIndex"));
				assertEquals("fc1/2", second.getRecord("ifDescr"));
				// Integer32 values come back as strings. The 56 stored for ifIndex 2 reads as
				// "56".
				assertEquals("56", second.getRecord("ifType"));
			}
		} finally {
			agent.close();
		}
	}

	@Test
	public void tableRetrievalsSendOneWalkEach() throws Exception {
		List<PDU> sent = new ArrayList<>();
		// Only the asynchronous send is overridden, and it just stores the PDU without any
		// transport or reply.
		Snmp session = new Snmp() {
			@Override
			public void send(PDU pdu, Target target, Object userHandle, ResponseListener listener) {
				sent.add(pdu);
			}
		};
		SnmpConfig config = new SnmpConfig("127.0.0.1", 161, 2000, 0, 10, 0, false, SnmpConfig.SnmpVersion.V2,
				"public", null, SnmpConfig.AuthProtocol.NO_AUTH, null, SnmpConfig.PrivProtocol.NONE, null, "test",
				false, 0, 0, false);
		// connect is called before connection.target is read by the two retrievals below.
		SnmpConnectionImpl connection = new SnmpConnectionImpl(config);
		connection.connect();
		RecordingTableUtils tableUtils = new RecordingTableUtils(session, new DefaultPDUFactory(PDU.GETBULK), connection);
		OID[] columns = { new OID("1.3.6.1.2.1.2.2.1.2") };
		tableUtils.getTable(connection.target, columns, null, null, null, null);
		// The count is 1 after getTable and 2 after getDenseTable, which is one sent PDU per
		// retrieval.
		assertEquals(1, sent.size());
		tableUtils.getDenseTable(connection.target, columns, null, null, null, null);
		assertEquals(2, sent.size());
	}

	/**
	 * An agent answering GET and GETNEXT from the data, with any community.
	 */
	private static Snmp startAgent(DefaultUdpTransportMapping transport, TreeMap<OID, Variable> data)
			throws Exception {
		Snmp agent = new Snmp(transport);
		agent.addCommandResponder(new CommandResponder() {
			@Override
			public void processPdu(CommandResponderEvent event) {
				// The response copies the request ID so that the manager can match it to its
				// pending request.
				PDU request = event.getPDU();
				PDU response = new PDU();
				response.setType(PDU.RESPONSE);
				response.setRequestID(request.getRequestID());
				for (VariableBinding binding : request.getVariableBindings()) {
					// For GETNEXT, the agent returns the strictly next key. For example,
					// 1.3.6.1.2.1.2.2.1.1.2 is answered with 1.3.6.1.2.1.2.2.1.2.1, and a request
					// past the last key gets endOfMibView. Every other PDU type, GETBULK included,
					// falls to the exact lookup below.
					if (request.getType() == PDU.GETNEXT) {
						Map.Entry<OID, Variable> next = data.higherEntry(binding.getOid());
						response.add(next == null ? new VariableBinding(binding.getOid(), Null.endOfMibView)
								: new VariableBinding(next.getKey(), next.getValue()));
					} else {
						Variable value = data.get(binding.getOid());
						// An OID missing from the map is answered with noSuchObject, under the
						// same OID.
						response.add(new VariableBinding(binding.getOid(), value == null ? Null.noSuchObject : value));
					}
				}
				try {
					// The reply goes back through the request's message dispatcher with the
					// request's security settings and state reference.
					event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
							event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
							event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
				} catch (MessageException e) {
					throw new IllegalStateException(e);
				}
				// Marking the event processed tells snmp4j that this responder answered it.
				event.setProcessed(true);
			}
		});
		// The agent must be listening before the connection sends its first request.
		agent.listen();
		return agent;
	}
}
