/*
 * Gives static and instance access to session data held by the SessionService singleton.
 * SessionTracker itself is created lazily on its first getInstance call. Every forwarding method
 * checks SessionService.getInstance() first, so with no service setters do nothing, getCurrentName
 * returns null and getDuration returns -1.
 */
package app.session2;

public class SessionTracker {
	private static SessionTracker instance;
	/**
	 * Starts at -1 until a value is set through setTimeoutMs.
	 */
	private int timeoutMs = -1;
	/**
	 * Starts at -1 until a value is set through setRetryCount.
	 */
	private int retryCount = -1;

	public static SessionTracker getInstance() {
		if (instance == null) {
			instance = new SessionTracker();
		}
		return instance;
	}

	public static String getCurrentName() {
		if (SessionService.getInstance() == null) {
			return null;
		}
		return SessionService.getInstance().getCurrentName();
	}

	public static void setDuration(long duration) {
		if (SessionService.getInstance() == null) {
			return;
		}
		SessionService.getInstance().setDuration(duration);
	}

	public static void setLabel(String label) {
		if (SessionService.getInstance() == null) {
			return;
		}
		SessionService.getInstance().setLabel(label);
	}

	public static void setStatus(String status) {
		if (SessionService.getInstance() == null) {
			return;
		}
		SessionService.getInstance().setStatus(status);
	}

	public void recordDuration(long duration) {
		if (SessionService.getInstance() == null) {
			return;
		}
		SessionService.getInstance().recordDuration(duration);
	}

	public long getDuration() {
		if (SessionService.getInstance() == null) {
			return -1;
		}
		return SessionService.getInstance().getDuration();
	}

	public void setTimeoutMs(int millis) {
		timeoutMs = millis;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
