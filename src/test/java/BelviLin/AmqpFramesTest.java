package BelviLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AmqpFramesTest {
	private static byte[] frame(AmqpOutcomeBase performative, int channel) {
		PacketFrame f = new PacketFrame();
		f.setFlags(channel);
		f.setExtension(performative);
		return f.toBytes();
	}

	@Test
	void framesRoundTripThroughOneQueue() {
		TypedValueCodec open = new TypedValueCodec();
		open.writeString("c1");
		open.writeRef("host");
		open.writeSignedLong(512);
		open.writeInt(10);
		open.writeUnsignedLong(30000);

		ConfigBits flow = new ConfigBits();
		flow.setSlot0(1);
		flow.setSlot1(2048);
		flow.setSlot2(0);
		flow.setSlot3(4294967295L);
		flow.setSlot4(3);
		flow.setSlot5(7);
		flow.setSlot6(100);
		flow.setSlot8(true);

		DeliveryOutcome rejected = new DeliveryOutcome();
		rejected.setInEventHandler(true);
		rejected.setState(DeliveryOutcome.REJECTED);
		rejected.setRejectCondition("amqp:internal-error");
		rejected.setRejectDescription("boom");
		ProtocolSettings disposition = new ProtocolSettings();
		disposition.setEnabled(true);
		disposition.setOffset(42);
		disposition.setDebug(true);
		disposition.setOptions(rejected);

		PacketBuffer close = new PacketBuffer();
		close.append(new TextMessage("amqp:connection:forced", "bye"));

		byte[] openBytes = frame(open, 0);
		// spec layout: SIZE, DOFF=2, TYPE=0 (AMQP), channel 0, then described list 0x10 (list8: size, count 5)
		assertEquals("00000025" + "02" + "00" + "0000" + "005310c01805"
				+ "a1026331" + "a104686f7374" + "7000000200" + "60000a" + "7000007530", HexFormat.of().formatHex(openBytes));

		ByteQueue queue = new ByteQueue();
		queue.append(java.util.Arrays.copyOf(openBytes, 20));
		assertNull(PacketFrame.parse(queue));
		assertEquals(20, queue.size());
		queue.append(java.util.Arrays.copyOfRange(openBytes, 20, openBytes.length));
		queue.append(frame(flow, 1));
		queue.append(frame(disposition, 1));
		queue.append(frame(close, 0));

		TypedValueCodec open2 = assertInstanceOf(TypedValueCodec.class, PacketFrame.parse(queue).getExtension());
		assertEquals("c1", AmqpOutcomeBase.readText(open2.getField(0), null));
		assertEquals("host", AmqpOutcomeBase.readText(open2.getField(1), null));
		assertEquals(512, open2.readUInt32());
		assertEquals(10, open2.readUInt16());
		assertEquals(30000, open2.readInt64());

		PacketFrame flowFrame = PacketFrame.parse(queue);
		assertEquals(1, flowFrame.getFlags());
		ConfigBits flow2 = assertInstanceOf(ConfigBits.class, flowFrame.getExtension());
		assertEquals(1, flow2.getSlot0());
		assertEquals(2048, flow2.getSlot1());
		assertTrue(flow2.isSlot2());
		assertEquals(4294967295L, flow2.getSlot3());
		assertEquals(3, flow2.getSlot4());
		assertEquals(7, flow2.getSlot5());
		assertEquals(100, flow2.getSlot6());
		assertEquals(false, flow2.isSlot7());
		assertTrue(flow2.isSlot8());

		ProtocolSettings disposition2 = assertInstanceOf(ProtocolSettings.class, PacketFrame.parse(queue).getExtension());
		assertEquals(42, disposition2.getOffset());
		assertEquals(false, disposition2.hasFlag());
		assertTrue(disposition2.isEnabled());
		assertTrue(AmqpOutcomeBase.toBoolean(disposition2.getField(5), false));
		DeliveryOutcome outcome = disposition2.getOptions();
		assertEquals(DeliveryOutcome.REJECTED, outcome.getState());
		assertEquals("amqp:internal-error", outcome.getRejectCondition());
		assertEquals("boom", outcome.getRejectDescription());

		PacketBuffer close2 = assertInstanceOf(PacketBuffer.class, PacketFrame.parse(queue).getExtension());
		assertEquals("amqp:connection:forced", close2.readItem().getName());
		assertEquals("bye", close2.readItem().getDescription());

		assertEquals(0, queue.size());
		assertNull(PacketFrame.parse(queue));
	}

	@Test
	void outcomeSettersOnlyInsideTheEventHandler() {
		DeliveryOutcome outcome = new DeliveryOutcome();
		assertThrows(EngineException.class, () -> outcome.setRejectCondition("x"));
	}

	@Test
	void modifiedOutcomeCarriesAnnotationsAsJson() {
		DeliveryOutcome modified = new DeliveryOutcome();
		modified.setInEventHandler(true);
		modified.setState(DeliveryOutcome.MODIFIED);
		modified.setModifiedDeliveryFailed(true);
		modified.setMessageAnnotations("{\"x-opt-a\": \"v\\\"1\", \"x-opt-n\": -5, \"x-opt-b\": false}");
		DeliveryOutcome parsed = new DeliveryOutcome();
		parsed.decode(new FrameBuffer(modified.encode()));
		assertEquals(DeliveryOutcome.MODIFIED, parsed.getState());
		assertTrue(parsed.isModifiedDeliveryFailed());
		assertEquals("{\"x-opt-a\":\"v\\\"1\",\"x-opt-n\":-5,\"x-opt-b\":false}", parsed.getMessageAnnotations(false));

		modified.setMessageAnnotations("{\"a\": }");
		assertThrows(EngineException.class, modified::encode);
	}

	@Test
	void applicationPropertiesWidenToMap32() {
		ExtendedRecord small = new ExtendedRecord();
		small.parseJson("{\"k\": \"v\"}");
		assertEquals(0xc1, small.encode()[3] & 0xFF);
		ExtendedRecord big = new ExtendedRecord();
		big.parseJson("{\"k\": \"" + "x".repeat(300) + "\"}");
		assertEquals(0xd1, big.encode()[3] & 0xFF);
	}
}
