/*
 * Tests for the packet pipeline: a source feeds a processor that passes each packet through a
 * chain of handlers into a sink and records failures in error statistics. The small list-backed
 * source, sink and handler below record what passes through them, so each test can compare lists.
 * Other tests check validity through the CRC and index attributes, size statistics, the valid-only
 * filter, the sink's policy for invalid input and the printed version line.
 */
package net.brirodor.packet.support;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketDismissedException;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.PacketNullException;

class PacketPipelineTest {
	/** A caller's source over a list of packets. */
	static final class ListSource extends PacketSourceBase {
		final LinkedList<Packet> packets=new LinkedList<Packet>();
		ListSource(Packet... packets) { this.packets.addAll(Arrays.asList(packets)); }
		@Override public boolean hasPacket() { return !packets.isEmpty(); }
		/**
		 * poll returns null once the list is empty, so a read past the end yields null rather than
		 * an exception.
		 */
		@Override protected Packet doReadNextPacket() { return packets.poll(); }
	}

	/** A sink that keeps the packets, counts them and fails on a packet of the given size. */
	static final class ListSink extends PacketSinkBase {
		final List<Packet> written=new ArrayList<Packet>();
		final PacketStatisticsImpl stats=new PacketStatisticsImpl();
		/**
		 * -1 never equals a byte-array size, so by default the sink fails on nothing.
		 */
		int failSize=-1;
		@Override protected void doWritePacket(Packet packet) throws PacketException {
			// Throwing before the packet is recorded keeps a refused packet out of both written
			// and stats.
			if (packet.getData().getSize()==failSize)
				throw new PacketException("disk full");
			written.add(packet);
			stats.update(packet);
			super.doWritePacket(packet);
		}
	}

	static final class Handler extends PacketHandlerBase {
		final List<Packet> handled=new ArrayList<Packet>();
		/**
		 * The delegates get each packet through super.doHandle, so a chain records the same
		 * packets at every level.
		 */
		Handler(Handler... delegates) { super(delegates); }
		@Override protected void doHandle(Packet packet) throws PacketException {
			handled.add(packet);
			super.doHandle(packet);
		}
	}

	/**
	 * The CRC is taken over the same array the packet holds, so changing that array later makes
	 * the packet invalid; a negative index also makes it invalid.
	 */
	static Packet withCRCAndIndex(byte[] bytes, int index) {
		PacketImpl packet=new PacketImpl(bytes);
		packet.getWriteableAttributes().add(new PacketAttributeCRCImpl(bytes));
		packet.getWriteableAttributes().add(new PacketAttributeIndexImpl(index));
		return packet;
	}

	@Test
	void pipelineHandsEachPacketToHandlerAndSinkAndCountsErrors() throws PacketException {
		// The sizes are 3, 2 and 1, so failSize 2 makes the sink refuse b only.
		Packet a=new PacketImpl(new byte[] {1,2,3}), b=new PacketImpl(new byte[] {4,5}), c=new PacketImpl(new byte[] {6});
		Handler delegate=new Handler(), handler=new Handler(delegate);
		ListSink sink=new ListSink();
		sink.failSize=2;
		PacketProcessorBase processor=new PacketProcessorBase(new ListSource(a,b,c),handler,sink);
		PacketStatisticsImpl errors=new PacketStatisticsImpl();
		processor.setErrorRecorderStats(errors);

		// a passes fully; b reaches both handlers and then fails in the sink, which the processor
		// reports as a dismissal carrying b and the cause, counted once. The run stops there,
		// leaving c available, and the second run writes c: two packets of 3+1=4 bytes.
		PacketDismissedException e=assertThrows(PacketDismissedException.class,processor::processAllAvailablePackets);
		assertSame(b,e.getPacket());
		assertEquals("disk full",e.getCause().getMessage());
		assertEquals(1,errors.getErrorCount());
		assertEquals(List.of(a,b),handler.handled);
		assertEquals(List.of(a,b),delegate.handled);
		assertEquals(List.of(a),sink.written);
		assertTrue(processor.isPacketAvailableForProcessing());
		processor.processAllAvailablePackets();
		assertEquals(List.of(a,c),sink.written);
		assertEquals(2,sink.stats.getPacketCount());
		assertEquals(4,sink.stats.getAccumulatedPacketSize());
	}

	@Test
	void strictSourceRefusesNullAndInvalidPackets() throws PacketException {
		// Index -1 makes this packet invalid. The null added after it is read by the second call,
		// and both refusals count as errors.
		Packet invalid=withCRCAndIndex(new byte[] {1},-1);
		ListSource source=new ListSource(invalid);
		source.packets.add(null);
		PacketProcessorBase processor=new PacketProcessorBase(source);
		PacketStatisticsImpl errors=new PacketStatisticsImpl();
		processor.setErrorRecorderStats(errors);
		assertThrows(PacketInvalidException.class,processor::processOnePacket);
		assertThrows(PacketNullException.class,() -> processor.processOnePacket(true));
		assertEquals(2,errors.getErrorCount());

		// With strict mode off, the invalid packet is returned as is. The next read finds the list
		// empty and yields null without throwing.
		source.setEmittingOnlyValidPackets(false);
		source.packets.add(invalid);
		assertSame(invalid,source.readNextPacket());
		assertNull(source.readNextPacket());
	}

	@Test
	void attributesDecideValidityAndStatisticsCountThem() {
		byte[] bytes={10,20,30,40};
		Packet packet=withCRCAndIndex(bytes,0);
		assertTrue(packet.isValid());
		assertEquals(0,((PacketAttributeIndexImpl)packet.getAttributeAs("Index",PacketAttributeIndexImpl.class)).getIndex());
		// The CRC now fails because it was computed over this array before the change.
		bytes[2]=31;
		assertFalse(packet.isValid(),"CRC no longer matches");
		assertFalse(withCRCAndIndex(new byte[] {1},-1).isValid(),"negative index");
		assertFalse(new PacketImpl((byte[])null).isValid(),"no bytes");
		Packet plain=new PacketImpl(new byte[] {1}), read=new PacketImpl(new byte[] {1});
		// Calling getAttributes alone must leave equality and hash code unchanged.
		read.getAttributes();
		assertEquals(plain,read,"reading no attributes keeps packets equal");
		assertEquals(plain.hashCode(),read.hashCode());

		PacketStatisticsImpl stats=new PacketStatisticsImpl();
		// The minimum is -1 until a packet is counted.
		assertEquals(-1,stats.getMinimumPacketSize());
		stats.update(packet);
		// The first packet is now invalid after the change at 108, so the invalid count is 1. Null
		// is counted apart from packets; sizes 4 and 10 give min 4, max 10 and sum 14.
		stats.update(withCRCAndIndex(new byte[10],1));
		stats.update(null);
		assertEquals(2,stats.getPacketCount());
		assertEquals(1,stats.getInvalidPacketCount());
		assertEquals(1,stats.getNullPacketCount());
		assertEquals(4,stats.getMinimumPacketSize());
		assertEquals(10,stats.getMaximumPacketSize());
		assertEquals(14,stats.getAccumulatedPacketSize());
		stats.reset();
		assertEquals(new PacketStatisticsImpl(),stats);
	}

	@Test
	void filterAcceptsOnlyValidPackets() {
		PacketFilterAcceptValid filter=new PacketFilterAcceptValid();
		assertTrue(filter.accept(withCRCAndIndex(new byte[] {1},0)));
		assertFalse(filter.accept(withCRCAndIndex(new byte[] {1},-1)));
		assertFalse(filter.accept(null));
	}

	@Test
	void receiverPolicyForInvalidPackets() throws PacketException {
		Packet invalid=withCRCAndIndex(new byte[] {1},-1);
		ListSink sink=new ListSink();
		// By default the sink is strict, so invalid and null packets throw.
		assertTrue(sink.isValidPacketRequired());
		assertThrows(PacketInvalidException.class,() -> sink.writePacket(invalid));
		assertThrows(PacketNullException.class,() -> sink.writePacket(null));
		sink.setIgnoreInvalidPackets(true);
		sink.writePacket(invalid);
		sink.writePacket(null);
		assertTrue(sink.written.isEmpty());
		sink.setIgnoreInvalidPackets(false);
		// Neither ignoring nor complaining lets the invalid packet reach doWritePacket.
		sink.setComplainUponInvalidPackets(false);
		sink.writePacket(invalid);
		assertEquals(List.of(invalid),sink.written);
	}

	@Test
	void versionInfoPrintsVersionLine() {
		// System.out is restored in finally so a failure cannot leave later tests writing into the
		// buffer; trim drops the line separator.
		PrintStream out=System.out;
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer,true));
		try {
			net.brirodor.packet.VersionInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("Example Vendor (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 03:59:40",buffer.toString().trim());
	}
}
