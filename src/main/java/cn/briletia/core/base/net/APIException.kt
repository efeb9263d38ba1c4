/*
 * Exception carrying a numeric status and message for failed API calls.
 */
package cn.briletia.core.base.net

class APIException(val status: Int, val msg: String) : Exception()
