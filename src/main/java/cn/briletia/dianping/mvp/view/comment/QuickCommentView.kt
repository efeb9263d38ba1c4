/*
 * Manages selectable tag chips and a length-limited text editor whose suggested comment follows
 * the chosen rating group. selectGroup rebuilds the chips from the configured group tags and may
 * swap in that group's default comment. The click handler keeps selectedTags in step with each
 * CheckBox. buildResult reads the editor and the selection into an EditorResult. defaultContent
 * holds the last suggestion, so text the user has written is not overwritten.
 */
package cn.briletia.dianping.mvp.view.comment

import android.view.View
import android.widget.CheckBox
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.Tag
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.widget.LimitEditText
import cn.briletia.martin.widget.taglayout.TagLayout

class QuickCommentView : BaseView() {
    lateinit var mTlQuickComment: TagLayout
    lateinit var mLetContentEditor: LimitEditText

    val selectedTags = arrayListOf<Tag>()
    private var defaultContent: String = ""

    override fun getLayoutId() = R.layout.view_quick_tags

    override fun onViewInflated() {
        super.onViewInflated()
        mTlQuickComment = findViewById(R.id.tl_quick_comment_tag)
        mLetContentEditor = findViewById(R.id.let_content_editor)
        mTlQuickComment.setDefaultTagItemLayout(R.layout.item_square_selectable_tag)
        mTlQuickComment.setOnTagClickListener {
            // Each chip must carry its Tag and be a CheckBox; otherwise the as casts throw
            // ClassCastException.
            val tag = it.tag as Tag
            val check = it.view as CheckBox
            if (check.isChecked) {
                selectedTags.add(tag)
            } else {
                selectedTags.remove(tag)
            }
        }
    }

    fun buildResult(): EditorResult {
        val result = EditorResult()
        result.content = mLetContentEditor.text.toString()
        // True when the user left the last suggested comment unchanged.
        result.isDefaultContent = result.content == defaultContent
        val builder = StringBuilder()
        // Ids are comma-joined in click order, and names go to tagList in the same order. Tags
        // with ids 3 and 7 give "3,7"; no tags give an empty string.
        selectedTags.forEachIndexed { index, tag ->
            if (index > 0) {
                builder.append(",")
            }
            builder.append(tag.id)
            result.tagList.add(tag.tag_name)
        }
        result.selectedTags = builder.toString()
        return result
    }

    fun selectGroup(group: Int) {
        // Earlier selections and chips are dropped even if the group turns out invalid. If the
        // config or groupTags is null, visibility is left as it was.
        selectedTags.clear()
        mTlQuickComment.clearTags()
        DianPingConfigManager.instance.dianPingConfig?.groupTags?.let { tags ->
            if (tags.size >= group && group >= 1) {
                mTlQuickComment.visibility = View.VISIBLE
                val groupTag = tags[group - 1]
                val text = mLetContentEditor.text.toString()
                // Replaced only when the editor is blank or still holds the previous suggestion,
                // so typed text survives a rating change.
                if (text == defaultContent || StringUtils.isBlank(text)) {
                    mLetContentEditor.setText(groupTag.defaultComment)
                }
                defaultContent = groupTag.defaultComment
                groupTag.tags.forEach {
                    mTlQuickComment.addTagWithTag(it.tag_name, R.layout.item_square_selectable_tag, -1, it)
                }
            } else {
                mTlQuickComment.visibility = View.GONE
            }
        }
    }

    data class EditorResult(
        var isDefaultContent: Boolean = false,
        var content: String = "",
        var selectedTags: String = "",
        var tagList: ArrayList<String> = arrayListOf()
    )
}
