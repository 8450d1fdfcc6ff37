package app.game;

/**
 * A growing list of Integer values.
 */
public final class ObjectList {
	public int size;

	private Object[] items;

	public ObjectList() {
		this(10);
	}

	public ObjectList(int capacity) {
		items = new Object[capacity];
	}

	public final void add(int value) {
		if (size == items.length) {
			Object[] larger = new Object[(size << 1) + 1];
			System.arraycopy(items, 0, larger, 0, size);
			items = larger;
		}
		items[size++] = new Integer(value);
	}

	public final Object get(int index) {
		return items[index];
	}

	public final void remove(int index) {
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
	}

	public final void toArray(Integer[] target) {
		System.arraycopy(items, 0, target, 0, size);
	}
}
