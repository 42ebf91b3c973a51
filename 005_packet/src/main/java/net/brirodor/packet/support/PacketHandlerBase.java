package net.brirodor.packet.support;

import java.util.ArrayList;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;

/**
 * Provides the common functionality for an packet handler implementation.
 * Received packets are passed on to the registered delegate handlers.
 */
public abstract class PacketHandlerBase extends PacketReceiverBase implements PacketHandler {
	/**
	 * Delegates handling to these packet handlers.
	 */
	private ArrayList<PacketHandler> handlerList;

	/**
	 * Constructs the object for later initialization.
	 */
	protected PacketHandlerBase() {
	}

	/**
	 * Constructs the instance with the given list of handlers for delegation.
	 * @param handlers the list of handlers to delegate to.
	 * @see #addDelegate(PacketHandler)
	 */
	protected PacketHandlerBase(PacketHandler... handlers) {
		// A null varargs array leaves the list null, the same state as the no-argument
		// constructor.
		if (handlers!=null) {
			handlerList=new ArrayList<PacketHandler>(handlers.length);
			for (PacketHandler handler : handlers)
				addDelegate(handler);
			// If every element was null, the empty list is dropped so doHandle sees the same null
			// state as a handler built without delegates.
			if (handlerList.size()==0)
				handlerList=null;
		}
	}

	/**
	 * Adds another delegate to the list of packet handlers this packet handler
	 * has to pass the packet on to after having finished its own operation on
	 * the packet.
	 * @param handler the handler to delegate to.
	 * @see #doHandle(Packet)
	 */
	protected final void addDelegate(PacketHandler handler) {
		// Null handlers are ignored rather than stored.
		if (handler!=null) {
			if (handlerList==null)
				handlerList=new ArrayList<PacketHandler>(1);
			// Duplicates are found by identity, not equals: the same object is added only once,
			// while distinct handlers that are equal are all kept.
			for (PacketHandler delegateHandler : handlerList)
				if (delegateHandler==handler)
					return;
			handlerList.add(handler);
		}
	}

	/**
	 * @see PacketHandler#handle(Packet)
	 */
	@Override
	public final void handle(Packet packet) throws PacketException {
		// Routed through receive, which applies the base class's invalid-packet settings before
		// doHandle can run.
		receive(packet);
	}

	/**
	 * This method is called when a packet in accordance with the settings for
	 * {@link #isComplainUponInvalidPackets()} and {@link #isIgnoreInvalidPackets()}
	 * has to be processed; it passes the packet on to {@link #doHandle(Packet)}.
	 * @param packet the packet to handle.
	 * @throws PacketException when the received packet could not be handled.
	 * @see PacketReceiverBase#receive(Packet)
	 */
	@Override
	protected final void doReceive(Packet packet) throws PacketException {
		doHandle(packet);
	}

	/**
	 * This method is called when a packet in accordance with the settings for
	 * {@link #isComplainUponInvalidPackets()} and {@link #isIgnoreInvalidPackets()}
	 * has to be processed.
	 * Subclasses must overwrite this method to handle their own implementation of
	 * packet handling and delegate to its <code>super</code> implementation last.
	 * @param packet the packet to handle.
	 * @throws PacketException when the received packet could not be handled.
	 * @see #handle(Packet)
	 * @see #addDelegate(PacketHandler)
	 */
	protected void doHandle(Packet packet) throws PacketException {
		// Delegates run in the order they were added. An exception from one stops the loop, so
		// later delegates never see the packet.
		if (handlerList!=null)
			for (PacketHandler handler : handlerList)
				handler.handle(packet);
	}
}
