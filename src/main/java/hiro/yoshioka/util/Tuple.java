/*
 * Holds two values of possibly different types; with no setters, a Pair does not change after
 * construction.
 */
package hiro.yoshioka.util;

public class Tuple {
	public static class Pair<L, R> {
		private L left;
		private R right;

		public Pair(L left, R right) {
			this.left = left;
			this.right = right;
		}

		public L getLeft() {
			return left;
		}

		public R getRight() {
			return right;
		}
	}
}
