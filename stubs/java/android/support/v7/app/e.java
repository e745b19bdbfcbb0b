package android.support.v7.app;

import android.support.v4.app.ah;

/**
 * STAND-IN for the support library's tab listener (kept under the one-letter names the code
 * calls: {@code a} selected, {@code b} unselected, {@code c} reselected).
 */
public interface e {
	void a(d tab, ah ft);

	void b(d tab, ah ft);

	void c(d tab, ah ft);
}
