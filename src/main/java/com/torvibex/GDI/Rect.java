package com.torvibex.GDI;

/**
 * A rectangle held by its edges; right and bottom are inclusive. A rectangle with no pixels is
 * empty, as is a new one of zero size.
 */
final class Rect {
	int left, top, right, bottom;

	Rect (int x, int y, int width, int height) {
		set(x, y, x + width - 1, y + height - 1);
	}

	void set (int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	boolean isEmpty () {
		return right < left || bottom < top;
	}

	void reset () {
		set(0, 0, -1, -1);
	}

	boolean intersects (int x, int y, int width, int height) {
		return !isEmpty() && width > 0 && height > 0
			&& x <= right && x + width - 1 >= left && y <= bottom && y + height - 1 >= top;
	}

	boolean intersects (Rect r) {
		return intersects(r.left, r.top, r.right - r.left + 1, r.bottom - r.top + 1);
	}

	/** Grows to cover the given area as well; an empty rectangle becomes exactly that area. */
	void union (int x, int y, int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		if (isEmpty()) {
			set(x, y, x + width - 1, y + height - 1);
			return;
		}
		left = Math.min(left, x);
		top = Math.min(top, y);
		right = Math.max(right, x + width - 1);
		bottom = Math.max(bottom, y + height - 1);
	}

	/** Adds r to this area. */
	void union (Rect r) {
		union(r.left, r.top, r.right - r.left + 1, r.bottom - r.top + 1);
	}
}
