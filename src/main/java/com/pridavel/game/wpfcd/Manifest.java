/*
 * Holds the custom broadcast permission name as a string constant.
 */
package com.pridavel.game.wpfcd;

public final class Manifest
{
	public static final class permission
	{
		public static final String KW_SDK_BROADCAST="com.pridavel.game.wpfcd.permission.KW_SDK_BROADCAST";
	}
}
