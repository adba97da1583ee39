/*
 * Sends billing pairs as flat form parameters next to accessId, accessPasswd, accessType and
 * returnType "json", and signs them with an sVerifyStr hash. Subclasses supply the credentials
 * through getSecurity.
 */
package com.cyrorel.net;

import java.util.List;

public abstract class BillingArrayHttpSession extends BillingHttpSession {

	@Override
	public void buildParamPair() {
		BillingSecurity security = getSecurity();
		addParam("accessId", security.accessId);
		addParam("accessPasswd", security.accessPasswd);
		addParam("accessType", security.accessType);
		for (HttpPair pair : getBillingPairList()) {
			addParam(pair.getName(), pair.getValue());
		}
		addParam("returnType", JSON);
		// Computed from the same pair list that was just added, so the hash covers exactly the
		// values sent.
		addParam("sVerifyStr", buildVerifyStr(security, getBillingPairList()));
	}

	/**
	 * 按帐单拼装
	 * 
	 * @param security
	 *            安全验证
	 * @param pairList
	 *            需要加密的参数
	 * @return 密文
	 */
	protected String buildVerifyStr(BillingSecurity security,
			List<HttpPair> pairList) {
		// Fixed order: accessId, accessPasswd, accessType, each pair value in list order, "json",
		// then seed. Names are not hashed; e.g. id "I", passwd "P", type "1", values "5" and "9",
		// seed "S" hash "IP159jsonS".
		StringBuilder builder = new StringBuilder();
		builder.append(security.accessId);
		builder.append(security.accessPasswd);
		builder.append(security.accessType);
		for (HttpPair pair : pairList) {
			builder.append(pair.getValue());
		}
		builder.append(JSON);
		builder.append(security.seed);
		String origin = builder.toString();
		return BillingEncode.MD5(origin);
	}
}
