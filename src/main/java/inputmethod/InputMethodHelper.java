/*
 * Wraps the system InputMethodManager taken from a Context. getInstance builds a new helper on
 * every call, and both queries go straight to the manager: one for the installed input methods,
 * one testing membership in the enabled list.
 */
package inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodHelper {
    private final InputMethodManager inputMethodManager;

    private InputMethodHelper(Context context) {
        inputMethodManager = context.getSystemService(InputMethodManager.class);
    }

    public static InputMethodHelper getInstance(Context context) {
        return new InputMethodHelper(context);
    }

    public List<InputMethodInfo> getInputMethodList() {
        return inputMethodManager.getInputMethodList();
    }

    public boolean isEnabled(InputMethodInfo info) {
        // The enabled list is fetched again on each call, so a method enabled or disabled since
        // the last call is seen.
        return inputMethodManager.getEnabledInputMethodList().contains(info);
    }
}
