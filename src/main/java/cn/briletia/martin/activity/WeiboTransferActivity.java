/*
 * Declares no members; all behavior comes from WeiboTransferBaseActivity.
 */
package cn.briletia.martin.activity;

import cn.briletia.share.weibo.WeiboTransferBaseActivity;

public class WeiboTransferActivity extends WeiboTransferBaseActivity {
}
