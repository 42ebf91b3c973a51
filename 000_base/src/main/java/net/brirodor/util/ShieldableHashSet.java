package net.brirodor.util;

import java.util.HashSet;

/**
 * A hash set that its owner hands out as a {@link ReadOnlySet}.
 */
public class ShieldableHashSet<T> extends HashSet<T> implements ReadOnlySet<T> {
	private static final long serialVersionUID = 1L;
}
