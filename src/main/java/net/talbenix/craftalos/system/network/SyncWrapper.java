/*
 * Runs a callback while holding the wrapped object's monitor. The generic exception type lets a
 * callback's checked exception pass through accept unchanged.
 */
package net.talbenix.craftalos.system.network;

public class SyncWrapper<T> {

	private final T object;

	public SyncWrapper(T object) {
		this.object = object;
	}

	public <U extends Throwable> void accept(ThrowConsumer<T, U> function) throws U {
		synchronized (object) {
			function.accept(object);
		}
	}

	public static interface ThrowConsumer<T, U extends Throwable> {
		public void accept(T object) throws U;
	}

}
