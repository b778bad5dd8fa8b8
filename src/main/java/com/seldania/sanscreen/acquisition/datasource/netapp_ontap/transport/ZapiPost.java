/*
 * A POST request whose identity is a precomputed ZAPI key. The key is built once in either
 * constructor through ZapiEnv.buildRequestKey, and equality, hashing and toString use only that
 * key.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.RequestBuilder;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;

public class ZapiPost extends HttpPost {
	public final String zapiName;
	public final String tag;
	/**
	 * Immutable after construction; it decides equality, so two posts with different URIs or
	 * headers but the same key are equal.
	 */
	final String key;
	Map<String, String> args;

	/**
	 * Used when a request is built live; the key may include the builder's CLI args key and a
	 * lower-cased query.
	 */
	ZapiPost(URI uri, RequestBuilder requestBuilder, String tag, boolean isSimLegacy) {

		super(uri);
		this.zapiName = requestBuilder.zapiName;
		this.tag = tag;
		this.args = requestBuilder.getArgs();

		key = ZapiEnv.buildRequestKey(requestBuilder, tag, isSimLegacy);
	}

	/**
	 * Used when a recorded request is parsed; the last flag selects legacy key normalization.
	 */
	ZapiPost(URI uri, String zapiName, String tag, String query, Map<String, String> args,
			List<String> instanceUuids, boolean simulating) {

		super(uri);
		this.zapiName = zapiName;
		this.tag = tag;
		this.args = args;
		key = ZapiEnv.buildRequestKey(zapiName, tag, query, args, instanceUuids, simulating);
	}

	@Override
	public String toString() {
		return key;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ZapiPost))
			return false;

		ZapiPost zapiPost = (ZapiPost) o;

		return StringUtils.equals(key, zapiPost.key);
	}
}
