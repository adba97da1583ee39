/*
 * Failure kinds for onError; joinChannel reports ErrorUnknown with code 999 when it cannot parse a
 * channel string.
 */
package com.taldelor.api.voichannel;

public enum ErrorType {
	ErrorNetworkInvalid, ErrorAppNotExsit, ErrorUserNotExsit, ErrorInvalidUserID, ErrorUserIDInUse, ErrorChannelIsFull, ErrorServerIsFull, ErrorPermissionDenial, ErrorChannelIsNotExist,ErrorWrongPassword, ErrorUnknown
}
