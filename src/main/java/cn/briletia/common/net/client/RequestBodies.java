/*
 * Wraps JSON text in OkHttp request bodies typed application/json; an object is first serialized
 * with JsonUtils2, and a JSONObject through toString(). Because the type carries no charset,
 * OkHttp encodes the text as UTF-8 and adds that charset.
 */
package cn.briletia.common.net.client;

import cn.briletia.common.util.JsonUtils2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestBodies {

	private static MediaType JSON_TYPE = MediaType.parse("application/json");

	/**
	 * 从一个对象创建一个 Request Body
	 */
	public static RequestBody createBodyFromObject(Object obj) {
		return RequestBody.create(JSON_TYPE, JsonUtils2.toJson(obj));
	}

	/**
	 * 从一个JSON 字符串创建一个 Request Body
	 */
	public static RequestBody createBodyFromString(String jsonString) {
		return RequestBody.create(JSON_TYPE, jsonString);
	}

	/**
	 * 从一个JSONObject创建一个 Body
	 */
	public static RequestBody createBodyFromJson(JSONObject jsonObj) {
		return RequestBody.create(JSON_TYPE, jsonObj.toString());
	}
}
