/*
 * Holds one detection entry: type says how name is matched (file path, model prefix, property key,
 * class or method probe), flags is compared in isModeSupported, and the three mode values are the
 * bytes written for stereo modes 0, 1 and 2.
 */
package com.melrovo.stereo;

public class DeviceProfile {	
	public static final int PROP_MODEL = 2;
	public static final int PROP_PATH = 1;
	public static final int PROP_KEY = 3;
	public static final int PROP_MTK3DPHONE = 5;
	public static final int PROP_LG3DPHONE = 4;
	public int type;
	public String name;
	public int flags = 0;
	public int modeZeroData = 0;
	public int modeOneData = 0;
	public int modeTwoData = 0;
	
	public DeviceProfile(int type, String name, int flags) {
		this(type, name, flags, 0, 0, 0);
	}
	
	public DeviceProfile(int type, String name, int flags, int mode0, int mode1, int mode2) {
		this.type = type;
		this.name = name;
		this.flags = flags;
		this.modeZeroData = mode0;
		this.modeOneData = mode1;
		this.modeTwoData = mode2;
	}
}
