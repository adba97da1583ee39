/*
 * Packs billing pairs into two hand-built JSON strings. dataInfo holds the pairs themselves;
 * securityInfo holds the credentials plus a verifyStr hash taken over the dataInfo text.
 * buildParamPair builds dataInfo first because the hash needs its exact text.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingDataInfoHttpSession extends BillingHttpSession {
	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		String dataInfo = buildDataInfo(getBillingPairList());
		addParam("dataInfo", dataInfo);

		String securityInfo = bulidSecurityInfo(security, dataInfo);
		addParam("securityInfo", securityInfo);
	}

	protected String buildDataInfo(List<HttpPair> pairList) {
		List<String> tempList = new ArrayList<String>();
		for (HttpPair pair : pairList) {
			tempList.add(pair.getName());
			tempList.add(pair.getValue());
		}
		return bulidJson(tempList);
	}

	/**
	 * The hash input joins accessId, accessPasswd, accessType, the whole dataInfo text, "json" and
	 * seed. The seed appears only inside the hash, never in the output JSON.
	 */
	protected String bulidSecurityInfo(BillingSecurity security, String dataInfo) {
		String origin = security.accessId + security.accessPasswd
				+ security.accessType + dataInfo + JSON + security.seed;
		List<String> tempList = new ArrayList<String>();
		tempList.add("accessId");
		tempList.add(security.accessId);
		tempList.add("accessPasswd");
		tempList.add(security.accessPasswd);
		tempList.add("accessType");
		tempList.add(security.accessType);
		tempList.add("returnType");
		tempList.add(JSON);
		tempList.add("verifyStr");
		tempList.add(BillingEncode.MD5(origin));
		return bulidJson(tempList);
	}

	/**
	 * Expects alternating key and value entries, so the list must hold an even count. A null or
	 * empty list yields "" rather than "{}". Keys and values are written verbatim between quotes;
	 * e.g. ["a","1","b","2"] gives {"a":"1","b":"2"}.
	 */
	protected String bulidJson(List<String> paramsList) {
		if (paramsList == null || paramsList.size() == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		for (int i = 0; i < paramsList.size(); i += 2) {
			String key = paramsList.get(i);
			String value = paramsList.get(i + 1);
			if (i != 0) {
				builder.append(",");
			}
			builder.append("\"").append(key).append("\":\"").append(value)
					.append("\"");
		}
		builder.append("}");
		return builder.toString();
	}
}
