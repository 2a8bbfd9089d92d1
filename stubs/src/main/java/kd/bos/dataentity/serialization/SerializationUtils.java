package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** Stand-in for the platform's JSON serialization, on fastjson. */
public class SerializationUtils {

	public static <T> T fromJsonString(String json, Class<T> type) {
		return JSON.parseObject(json, type);
	}

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}
}
