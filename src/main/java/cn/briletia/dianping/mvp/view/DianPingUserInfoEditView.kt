/*
 * A profile edit form for the avatar, sex, city, nickname and slogan. bindUserInfo fills the form
 * from the stored profile. It puts sex and city into hints, which show only while no text is set.
 * setSex and setCity then write the user's new choices as text. setHeadImage swaps in a picked
 * local file, and both avatar loads crop the image to a circle. A save button with id tv_save is
 * added below the content.
 */
package cn.briletia.dianping.mvp.view

import java.io.File
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.graphic.imagelib.model.ImageItem
import cn.briletia.dianping.model.DianPingUserInfoEditable
import cn.briletia.location.city.model.WeicheCity
import cn.briletia.martin.mvp.view.base.BaseFrameView
import cn.briletia.martin.util.ImageLoader
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class DianPingUserInfoEditView(context: Context) : BaseFrameView(context) {
    val mIvHead: ImageView by lazy { findViewById<ImageView>(R.id.iv_head) }
    val mTvSex: TextView by lazy { findViewById<TextView>(R.id.tv_sex) }
    val mTvCity: TextView by lazy { findViewById<TextView>(R.id.tv_city) }
    val mEtName: EditText by lazy { findViewById<EditText>(R.id.et_name) }
    val mEtSlogan: EditText by lazy { findViewById<EditText>(R.id.et_slogan) }
    
    override fun getLayoutId2(): Int {
        return R.layout.dianping_user_info_edit_view
    }
   
    protected override fun onViewInflated() {
        super.onViewInflated()
        setTitle("编辑资料")
        
        // 底部保存按钮
        val inflate = LayoutInflater.from(context).inflate(R.layout.martin_bottom_btn, actionContainer, false)
        // Gives the inflated button the id tv_save so other code can look it up by that id.
        inflate.id = R.id.tv_save
        addViewToContent(inflate, null)
    }
    
    fun bindUserInfo(user: DianPingUserInfoEditable) {
        ImageLoader.loadUrl(context, user.head_img_url)
            .transform(CircleCrop())
            .into(mIvHead)
        
        // Codes 1 and 2 pick the two sex labels. Any other value falls back to the prompt text.
        mTvSex.hint = when(user.sex) {
            1 -> "男"
            2 -> "女"
            else -> "选择"
        }
        mTvCity.hint = user.city
        mEtName.setText(user.nickname)
        // The nickname is both the text and the hint, so the old name shows again as a hint if the
        // field is cleared.
        mEtName.hint = user.nickname

        // The slogan is written only when non-empty. Otherwise the field keeps whatever the layout
        // gives it.
        if(StringUtils.isNotEmpty(user.slogan)) {
            mEtSlogan.setText(user.slogan)
        }
    }

    fun setCity(city: WeicheCity) {
        mTvCity.text = city.name
    }

    fun setHeadImage(imageItem: ImageItem?) {
        // A null item is ignored, and the current avatar stays.
        imageItem?.also {
            ImageLoader.loadFile(context, File(it.getPath()))
                .transform(CircleCrop())
                .into(mIvHead)
        }
    }

    fun setSex(sex: Int) {
        // Uses the same mapping as bindUserInfo, but sets the text, which hides the hint.
        mTvSex.text = when(sex) {
            1 -> "男"
            2 -> "女"
            else -> "选择"
        }
    }
}
