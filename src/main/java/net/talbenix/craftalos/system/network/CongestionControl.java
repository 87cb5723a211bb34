/*
 * Limits unacknowledged sends with 8-bit counters: send succeeds while (sendCount -
 * acknowledgeCount) & 255 is at most bufferSize. For example, send count 3 and acknowledged 250
 * give 9 outstanding across the wrap.
 */
package net.talbenix.craftalos.system.network;

public class CongestionControl {

	private static final int MAX_MASK = 255;
	private final int bufferSize;
	private volatile int sendCount = 0;
	private volatile int acknowledgeCount = 0;

	public CongestionControl(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getSendCount() {
		return sendCount;
	}

	public boolean send() {
		if (((sendCount - acknowledgeCount) & MAX_MASK) <= bufferSize) {
			sendCount = (sendCount + 1) & MAX_MASK;
			return true;
		}
		return false;
	}

	public void acknowledge(int count) {
		this.acknowledgeCount = count;
	}

}
