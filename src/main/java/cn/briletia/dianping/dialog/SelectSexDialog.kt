package cn.briletia.dianping.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Picks the user's sex: 1 男, 2 女. The current value starts checked; 0 checks nothing.
 */
class SelectSexDialog(private val currentSex: Int = 0) : DialogFragment() {

    private var listener: ((Int) -> Unit)? = null

    fun setOnSelectListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val items = arrayOf("男", "女")
        // Sex codes are 1-based, list positions 0-based.
        val checked = if (currentSex == 1 || currentSex == 2) currentSex - 1 else -1
        return AlertDialog.Builder(requireContext())
            .setTitle("选择性别")
            .setSingleChoiceItems(items, checked) { dialog, which ->
                listener?.invoke(which + 1)
                dialog.dismiss()
            }
            .create()
    }
}
