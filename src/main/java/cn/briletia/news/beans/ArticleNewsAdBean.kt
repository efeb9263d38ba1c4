/*
 * Wraps a native ad as a news item; position defaults to 1.
 */
package cn.briletia.news.beans

import cn.briletia.core.nebulae.model.bean.NebulaeNativeAd

data class ArticleNewsAdBean(
    var feed_position: Int = 1,
    val data: NebulaeNativeAd
) : ArticleNews()
