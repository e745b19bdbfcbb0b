package android.support.v4.app;

/**
 * STAND-IN for the support library's dialog fragment: the platform one does the work.
 */
public class DialogFragment extends android.app.DialogFragment {
}
