/*
 * Hides or shows the soft keyboard through the system InputMethodManager.
 */
package rex.ibaselibrary.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftKeyBoardUtil {

    fun hideKeyBoard(activity: Activity?, view: View?) {
        // Does nothing without an activity, or when neither the given view nor the activity's
        // focused view is there to give a window token.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow((view ?: activity.currentFocus ?: return).windowToken, 0)
    }

    fun showKeyBoard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
