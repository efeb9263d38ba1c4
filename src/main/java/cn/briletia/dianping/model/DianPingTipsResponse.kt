/*
 * Gives a list of DianPingTip its own class name, adding no members.
 */
package cn.briletia.dianping.model

import java.util.ArrayList

class DianPingTipsResponse : ArrayList<DianPingTip>()
