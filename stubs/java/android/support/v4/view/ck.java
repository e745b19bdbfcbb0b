package android.support.v4.view;

/**
 * STAND-IN for the support library's page change listener (kept under the one-letter names the
 * code calls: {@code a} scrolled, {@code a_} selected, {@code b_} scroll state changed).
 */
public interface ck {
	void a(int position, float positionOffset, int positionOffsetPixels);

	void a_(int position);

	void b_(int state);
}
