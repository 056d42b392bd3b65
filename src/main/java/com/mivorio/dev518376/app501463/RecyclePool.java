/*
 * Hands out one reusable element per display position, creating elements lazily through create.
 * When the pool is at least as long as the display count, each position keeps its own slot.
 * Otherwise positions share slots by modulo, and positions records which position each slot
 * serves, so a collision passes the old element to recycle before it is reused. ensureCapacity
 * sets the display count that obtain then reads.
 */
package com.mivorio.dev518376.app501463;

import java.util.Arrays;

public abstract class RecyclePool<E> {
	private E[] elements;
	private int[] positions;
	private int growStep;
	private int size;
	private int minCapacity;

	protected RecyclePool(int growStep, int minCapacity) {
		this.growStep = growStep;
		this.minCapacity = minCapacity;
	}

	protected abstract E create();
	protected abstract E[] newArray(int size);
	protected abstract void recycle(E old);

	public final void ensureCapacity(int newSize, int displayCount) {
		// Growth rounds up past the next multiple of growStep; for example growStep 10 with
		// newSize 25 gives 30, and newSize 30 gives 40.
		if (elements != null && newSize > elements.length) {
			// Pool is growing so copy stuff around
			newSize = growStep * (1 + (newSize / growStep));
			if (positions != null) {
				if (elements.length < positions.length) {
					throw new IllegalStateException("positions.length > elements.length");
				}
				E[] tempArray = newArray(newSize);
				int[] tempPos = new int[newSize];
				Arrays.fill(tempPos, -1);
				for (int i = 0; i < positions.length; i++) {
					int pos = positions[i];
					if (pos != -1) {
						// Assigned slots are moved by position modulo the new length; for example
						// position 37 lands in slot 7 of 30. Unassigned elements are recycled.
						int index = pos % newSize;
						tempArray[index] = elements[i];
						tempPos[index] = pos;
					} else if (elements[i] != null) {
						recycle(elements[i]);
					}
				}
				elements = tempArray;
				positions = tempPos;
			} else if (elements != null) {
				E[] tempArray = newArray(newSize);
				System.arraycopy(elements, 0, tempArray, 0, elements.length);
				elements = tempArray;
			}
		}
		if (elements == null) {
			// When every displayed position fits, slots map one to one and no positions table is
			// kept; otherwise a rotating pool of at least growStep slots is built.
			if (displayCount <= Math.max(newSize, minCapacity)) {
				elements = newArray(Math.max(displayCount, newSize));
				positions = null;
			} else {
				int capacity = Math.max(newSize, growStep);
				elements = newArray(capacity);

				positions = new int[capacity];
				Arrays.fill(positions, -1);
			}
		}
		size = displayCount;
	}

	public final E obtain(int position) {
		// Passing the current length never grows the pool; it only allocates the arrays on the
		// first call.
		ensureCapacity(elements != null ? elements.length : growStep, size);

		if (elements != null) {
			if (elements.length >= size) {
				// Just allocate elements as needed, no rotation
				if (elements[position] == null) {
					elements[position] = create();
				}
				return elements[position];
			} else {
				// Figure out what spot in the pool to use
				int index = position % elements.length;
				// With no positions table, an occupied slot is always recycled before it is handed
				// out.
				if (elements[index] != null) {
					if (positions != null && positions[index] == position) {
						// Spot has what we need now
					} else {
						// The same object is then returned for the new position, so recycle has to
						// leave it usable rather than discard it.
						recycle(elements[index]);
					}
				} else {
					elements[index] = create();
				}
				if (positions != null) {
					positions[index] = position;
				}
				return elements[index];
			}
		}
		return null;
	}
}
