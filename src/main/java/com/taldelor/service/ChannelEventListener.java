package com.taldelor.service;

/**
 * Payloads of onEvent, onChannelEvent and onChannelNotify are untyped Objects, so implementations
 * must check the actual type before casting. onMemberMoved passes the member's previous state as
 * source.
 */
public interface ChannelEventListener {

	/**
	 * 通知一个成员参加的频道信息
	 * 
	 * @param eventType
	 *            事件类型
	 * @param data
	 */
	public void onEvent(SdkTypes.ChannelEventType eventType, Object data);

	/**
	 * 频道成员变化事件
	 * 
	 * @param channel
	 *            成员所在的频道
	 * @param memberEventType
	 *            成员事件类型
	 * @param member
	 *            成员信息
	 */
	public void onMemberEvent(SdkTypes.ChannelEntity channel,
			SdkTypes.MemberEventType memberEventType, SdkTypes.ChannelMember member);

	/**
	 * 频道成员在不同频道间切换
	 * 
	 * @param channel
	 *            频道信息
	 * @param source
	 *            原成员信息
	 * @param member
	 *            成员信息
	 */
	public void onMemberMoved(SdkTypes.ChannelEntity channel, SdkTypes.ChannelMember source,
			SdkTypes.ChannelMember member);

	/**
	 * 频道内的事件
	 * 
	 * @param channel
	 * @param data
	 */
	public void onChannelEvent(SdkTypes.ChannelEntity channel, Object data);

	public void onChannelNotify(SdkTypes.ChannelEntity channel, Object data);
}
