/*
 * A quantity picker with minus and plus image buttons around an editable number field, bounded
 * above by a stock count. The constructor inflates the layout, registers this object as the
 * buttons' click listener and the field's text watcher, and sizes the children from styled
 * attributes. setGoodsStorage sets the stock and resets the amount. Every setText call runs
 * afterTextChanged at once, so button clicks and typing both pass through it on their way to the
 * optional OnAmountChangeListener.
 */
package cn.briletia.dianping.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import cn.briletia.common.widget.ToastUtils
import cn.briletia.martin.R

/**
 * 点评商城的商品数量View
 * 包含一个减少购买数量的按钮（-），一个增加购买数量的按钮（+），一个显示当前购买数量的文本（x），即: "[-] x [+]", 例如: "[－] 1 [+]"
 */
class DianPingAmountView : LinearLayout, View.OnClickListener, TextWatcher {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {

        LayoutInflater.from(context).inflate(R.layout.dianping_amount_view, this)
        editText = findViewById(R.id.amount_edit_text)
        minusButton = findViewById(R.id.minus_button)
        plusButton = findViewById(R.id.plus_button)

        minusButton.setOnClickListener(this)
        plusButton.setOnClickListener(this)
        editText.addTextChangedListener(this)

        // Indices 1, 3 and 2 are positions in the DianPingAmountView styleable array. The defaults
        // are WRAP_CONTENT for the button width and 80 px for the field width. The text size
        // defaults to 0, which keeps the layout's own size.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.DianPingAmountView)
        // 按钮宽度、输入框宽度、输入框字号
        val minusWidth = arr.getDimensionPixelSize(1,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val editWidth = arr.getDimensionPixelSize(3,
                80)
        val editTextSize = arr.getDimensionPixelSize(2, 0)
        arr.recycle()

        // "-"和"+"按钮共用同一个LayoutParams
        val minusLp = LinearLayout.LayoutParams(minusWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        val editLp = LinearLayout.LayoutParams(editWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both buttons get the same LayoutParams object, so a later change to one button's params
        // also changes the other's.
        minusButton.layoutParams = minusLp
        plusButton.layoutParams = minusLp
        editText.layoutParams = editLp
        if (editTextSize != 0) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize.toFloat())
        }

    }

    private val editText: EditText
    private val minusButton: ImageView
    private val plusButton: ImageView

    /**
     * 当前的购买数量
     */
    var currentAmount: Int = 0
        private set
    /**
     * 商品的库存量
     */
    private var storage: Int = 0

    private var listener: OnAmountChangeListener? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.minus_button -> {
                // At amount 1 this only disables minus, and the listener still gets 1. At amount
                // 0, as after a stock of 0, it returns without notifying.
                if (currentAmount > 1) {
                    currentAmount--
                    editText.setText("" + currentAmount)
                    plusButton.isEnabled = true
                } else if (currentAmount == 1) {
                    minusButton.isEnabled = false
                } else {
                    return
                }
            }
            // With storage 3, amount 2 becomes 3. At 3, plus is disabled and the listener still
            // gets 3. Above 3, a toast shows and nothing is notified.
            R.id.plus_button -> if (currentAmount < storage) {
                currentAmount++
                editText.setText("" + currentAmount)
                minusButton.isEnabled = true
            } else if (currentAmount == storage) {
                plusButton.isEnabled = false
            } else {
                ToastUtils.makeText(context, "库存不足或已超过购买上限").show()
                return
            }
        }
        editText.clearFocus()
        listener?.onAmountChanged(this, currentAmount)
    }

    override fun afterTextChanged(s: Editable) {
        if (s.toString().isEmpty()) {
            return
        }
        // Text that is not a valid Int, such as an overflowing number, becomes Int.MAX_VALUE, so
        // the check below clamps it. Empty text returns early and leaves the previous amount.
        currentAmount = s.toString().toIntOrNull() ?: Int.MAX_VALUE
        if (currentAmount > storage) {
            // This setText re-enters afterTextChanged with the stock value, which passes the check
            // and notifies. For example, with stock 5, typing 12 leaves text 5 and the listener
            // gets 5.
            editText.setText("" + storage)
            ToastUtils.makeText(context, "库存不足或已超过购买上限").show()
            return
        }
        listener?.onAmountChanged(this, currentAmount)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * 设置商品的库存量，商品的库存量会影响购买数量"+"操作
     */
    fun setGoodsStorage(storage: Int) {
        // storage is assigned before setText because setText runs afterTextChanged, which compares
        // against it. That call then notifies the listener with 0 or 1.
        if (storage <= 0) {
            this.storage = 0
            currentAmount = 0
            editText.setText("0")
            minusButton.isEnabled = false
            plusButton.isEnabled = false
        } else {
            this.storage = storage
            currentAmount = 1
            editText.setText("1")
            minusButton.isEnabled = false
            plusButton.isEnabled = true
        }
    }

    fun setOnAmountChangeListener(listener: OnAmountChangeListener?) {
        this.listener = listener
    }

    fun interface OnAmountChangeListener {
        fun onAmountChanged(view: View, amount: Int)
    }

}
