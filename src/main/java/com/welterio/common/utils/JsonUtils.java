package com.welterio.common.utils;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {
	
	/**
	 * One shared mapper. Jackson's ObjectMapper is thread-safe once it is configured.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	
	private static String TAG = "JsonUtils";

	private JsonUtils() {
	}
	
	/**
	 * Encode java bean to json.
	 *
	 * @param object
	 *            the java bean
	 * @return the json encoded string
	 */
	public static String encode(Object object)  {
		String result = null;
		try {
			result = objectMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			Log.e(TAG,"encode error");
		}
		return result;
	}

	/**
	 * Decode json string into new java bean.
	 *
	 * @param <T>
	 *            the type parameter
	 * @param jsonString
	 *            the json string
	 * @param cls
	 *            the instance class should responding
	 * @return the new java bean
	 */
	public static <T> T decode(String jsonString, Class<T> cls) {
		T object = null;
		try {
			object = objectMapper.readValue(jsonString, cls);
		} catch (JsonParseException e) {
			Log.e(TAG,"decode error");
		} catch (JsonMappingException e) {
			Log.e(TAG,"decode error");
		} catch (IOException e) {
			Log.e(TAG,"decode error");
		}
		return object;
	}

	/**
	 * Decode json string into new java bean which has generic type.
	 *
	 * @param <T>
	 *            the type parameter
	 * @param json
	 *            the json string
	 * @param valueTypeRef
	 *            the value type ref
	 * @return the new java bean with generic type
	 */
	public static <T> T decode(String json, TypeReference<T> valueTypeRef) {
		T object = null;
		try {
			object = objectMapper.readValue(json, valueTypeRef);
		} catch (JsonParseException e) {
			Log.e(TAG,"decode error");
		} catch (JsonMappingException e) {
			Log.e(TAG,"decode error");
		} catch (IOException e) {
			Log.e(TAG,"decode error");
		}
		return object;
	}

}
