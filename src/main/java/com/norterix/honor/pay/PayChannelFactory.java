/*
 * Maps a pay method to its channel launcher: only "ICBCEPAY" gets an IcbcImLauncher, and any other
 * value, null included, gets null.
 */
package com.norterix.honor.pay;

import com.norterix.honor.pay.channel.IcbcPayChannel;

public final class PayChannelFactory {
	public static final IcbcPayChannel forChannel(String channel) {
		if ("ICBCEPAY".equals(channel)) {
			return new IcbcImLauncher();
		}
		
		return null;
	}
}
