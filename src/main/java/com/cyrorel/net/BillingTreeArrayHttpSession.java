/*
 * Sends billing pairs as flat parameters with accessId and accessType, plus a "sign" hash built
 * over the pairs sorted by name.
 */
package com.cyrorel.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class BillingTreeArrayHttpSession extends BillingHttpSession {
	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessType", security.accessType);
		for (HttpPair pair : getBillingPairList()) {
			addParam(pair.getName(), pair.getValue());
		}
		addParam("sign", buildSign(security, getBillingPairList()));
	}

	/**
	 * The TreeMap sorts by name and keeps the last value for a repeated name; each name is
	 * followed by its value, then the seed is appended. E.g. pairs b=2 and a=1 with seed S hash
	 * "a1b2S". accessId and accessType are not hashed.
	 */
	protected String buildSign(BillingSecurity security, List<HttpPair> pairList) {
		StringBuilder builder = new StringBuilder();
		Map<String, String> map = new TreeMap<String, String>();
		for (HttpPair pair : pairList) {
			map.put(pair.getName(), pair.getValue());
		}
		for (String key : map.keySet()) {
			builder.append(key);
			builder.append(map.get(key));
		}
		builder.append(security.seed);
		String origin = builder.toString();
		return BillingEncode.MD5(origin);
	}
}
