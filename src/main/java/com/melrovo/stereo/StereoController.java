/*
 * Detects once, lazily, which stereo-capable profile matches the device and switches its stereo
 * mode, either by writing one byte to a device file or by sending a broadcast plus reflected
 * surface calls. All state is static and shared. The first synchronized entry point runs
 * detectDevice and caches the chosen profile. appliedMode remembers the last request so repeats do
 * nothing until resetMode clears it.
 */
package com.melrovo.stereo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class StereoController {

	private static boolean initialized = false;
	/**
	 * Default kept when no probe matches: a model-type profile with an empty name and flags 0, for
	 * which isModeSupported returns false.
	 */
	private static DeviceProfile deviceProfile = new DeviceProfile(DeviceProfile.PROP_MODEL, "", 0);
	/**
	 * -1 means no mode is recorded, so the next request for 0, 1 or 2 is applied.
	 */
	private static int appliedMode = -1;
	/**
	 * Hidden static Surface methods, looked up on first use in the broadcast branch and reused
	 * afterwards.
	 */
	private static Method setComposing3D = null;
	private static Method openTransaction = null;
	private static Method closeTransaction = null;
	/**
	 * Touched only by setEnabled and isEnabled; setEnabled ignores changes until detection has set
	 * supported.
	 */
	private static boolean enabled = false;
	private static boolean supported = false;

	/**
	 * Runs detection if needed, so the result is either the matched profile or the empty default.
	 */
	public static final synchronized DeviceProfile getDeviceProfile() {
		detectDevice();
		return deviceProfile;
	}
	
	public static synchronized void applyStereoMode(Context context, int stereoMode) {
		// appliedMode is set before the work, so only an IOException in the file branch, which
		// restores -1, makes a repeated request redo it.
		if(stereoMode != appliedMode) {
			appliedMode = stereoMode;
			detectDevice();
			
			// Apply change by writing to the device path
			if(deviceProfile.type == DeviceProfile.PROP_PATH) {
				// The file is checked again on each write because detection only saw it writable
				// once.
				File enable3d = new File(deviceProfile.name);
				
				if(enable3d.exists() && enable3d.canWrite())
					try (FileOutputStream stream = new FileOutputStream(enable3d)) {
						// write(int) sends only the low 8 bits, so each mode value goes out as a
						// single byte. Modes outside 0 to 2 open the file but write nothing.
						switch(stereoMode) {
						case 0:
							stream.write(deviceProfile.modeZeroData);
							break;
						case 1:
							stream.write(deviceProfile.modeOneData);
							break;
						case 2:
							stream.write(deviceProfile.modeTwoData);
							break;
						}
					} 
					catch(IOException e) {
						// Not written: the next call writes again.
						appliedMode = -1;
					}
			}
			
			// Apply change by sending a message to the Lenovo stereo stuff
			else if(deviceProfile.name.equals("Lenovo")) {
				
				// Set the state
				if(context != null) {
					
					// set 3d tv
					Intent stereo3DTVIntent = new Intent("android.intent.action.STEREO_STATE");
					// Modes 1 and 2 both send extra value 1; mode 0 and any other value send 0.
					stereo3DTVIntent.putExtra("STEREO_STATE", (stereoMode == 1 || stereoMode == 2) ? 1 : 0);
					context.sendBroadcast(stereo3DTVIntent);
					
					// set 3d glasses
					try {
						// fetch the methods
						if(setComposing3D == null) {
							// The lookup happens once; any reflection failure falls into the empty
							// catch below, so only the broadcast takes effect for that call.
							Class<?> surfaceClass = Class.forName("android.view.Surface");				
							setComposing3D = surfaceClass.getMethod("setComposing3D", int.class, int.class);
							openTransaction = surfaceClass.getMethod("openTransaction");
							closeTransaction = surfaceClass.getMethod("closeTransaction");
						}
						
						// invoke the methods
						if(setComposing3D != null && openTransaction != null && closeTransaction != null) {
							// A null receiver works because these methods are static. The first
							// setComposing3D argument is always 0, and the second is 1 for modes 1
							// and 2.
							openTransaction.invoke(null);
							setComposing3D.invoke(null, 0, (stereoMode == 1 || stereoMode == 2) ? 1 : 0);
							closeTransaction.invoke(null);
						}
					}
					catch(Exception e) { }
				}
			}
		}
	}
	
	/**
	 * Not synchronized, and it does nothing unless detection has already run and found a device; a
	 * call before any synchronized entry point leaves enabled false.
	 */
	public static void setEnabled(boolean isEnabled) {
		if(supported) {
			enabled = isEnabled;
		}
	}
	
	public static synchronized boolean isModeSupported(int mode) {
		detectDevice();
		
		// Only the low byte of the mode and of the flags is compared. For example, a path profile
		// with flags 65537 masks to 1, so it reports mode 1 as supported.
		mode = mode & 0xFF;
		// Non-path profiles report support only through the second clause, which accepts mode 6
		// for one model name.
		return (deviceProfile.type == DeviceProfile.PROP_PATH && mode == (deviceProfile.flags & 0xFF)) || 
			   (deviceProfile.name.equals("Lenovo") && mode == 6);
	}
	
	/**
	 * Forgets the applied mode, so the next applyStereoMode call runs even for the same mode.
	 */
	public static synchronized void resetMode() { 
		appliedMode = -1;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Probes run once. Every caller holds the class lock, so two threads cannot probe at the same
	 * time.
	 */
	private static void detectDevice() {
		if(!initialized) {
			// Entries are tried in array order; path, model and key matches break at the first
			// hit, so earlier entries take priority.
			final DeviceProfile detectProfiles[] = {
					new DeviceProfile(DeviceProfile.PROP_PATH, "/sys/class/enable3d/enable-3d", 65537, '0', '1', '0'),	
					new DeviceProfile(DeviceProfile.PROP_PATH, "/sys/devices/platform/panel_3d/3D_mode", 1, '0', '1', '2'),	
					new DeviceProfile(DeviceProfile.PROP_PATH, "/dev/mi3d_tn_ctrl", 1, 0x10, 0x20, 0x40),			
					new DeviceProfile(DeviceProfile.PROP_PATH, "/proc/3d-barrier", 1, 'b', 'B', 'b'),		
					new DeviceProfile(DeviceProfile.PROP_PATH, "/sys/devices/platform/mipi_masterimage.513/enable_3d_barrier", 1, '0', '1', '2'),
					new DeviceProfile(DeviceProfile.PROP_PATH, "/proc/driver/lcm_3d", 12, '0', '1', '0'),	
					new DeviceProfile(DeviceProfile.PROP_MODEL, "ideasc", 6),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "Lenovo", 6),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "Full AOSP on Panda", 6),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "pandaboard", 6),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "Android TV on Tcl 901", 65538),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "MBX reference board (g18ref)", 65538),
					new DeviceProfile(DeviceProfile.PROP_KEY, "_DL3DA", 65544),				
					new DeviceProfile(DeviceProfile.PROP_MODEL, "vivo Xplay3S", 1),						
					new DeviceProfile(DeviceProfile.PROP_MODEL, "TCL S950", 1),				
					new DeviceProfile(DeviceProfile.PROP_MODEL, "TCL S950T", 1),				
					new DeviceProfile(DeviceProfile.PROP_MODEL, "Q7711L3C_OGS", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "ifive_mini_3GS", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "mini_3GS", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe52C4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe55C4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe55U4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe55T4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe55J4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe97C0", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe97U0", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe97T0", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "onabe97J0", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "ifiveAir", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "ifivemini4", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "rk3288", 1), 
					new DeviceProfile(DeviceProfile.PROP_MODEL, "S1", 1),
				    new DeviceProfile(DeviceProfile.PROP_MODEL, "S2", 1),
			        new DeviceProfile(DeviceProfile.PROP_MODEL, "S2 Plus", 1),
				    new DeviceProfile(DeviceProfile.PROP_MODEL, "S3", 1),
				    new DeviceProfile(DeviceProfile.PROP_MODEL, "S4", 1),	
				    new DeviceProfile(DeviceProfile.PROP_MODEL, "S5", 1),
                    new DeviceProfile(DeviceProfile.PROP_MODEL, "T551", 1),
                    new DeviceProfile(DeviceProfile.PROP_MODEL, "T521", 1),
                    new DeviceProfile(DeviceProfile.PROP_MODEL, "T552", 1),
                    new DeviceProfile(DeviceProfile.PROP_MODEL, "T601", 1),
                    new DeviceProfile(DeviceProfile.PROP_MODEL, "T501", 1),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "Philips S616", 1),
					new DeviceProfile(DeviceProfile.PROP_LG3DPHONE, "com.lge.real3d.Real3D", 6),
					new DeviceProfile(DeviceProfile.PROP_MODEL, "SD4930UR", 10),
					new DeviceProfile(DeviceProfile.PROP_MTK3DPHONE, "set3DLayout", 6)
			};
			
			boolean foundDevice = false;			
			for(DeviceProfile profile : detectProfiles) {
				
				// Check if a path property is available
				if(profile.type == DeviceProfile.PROP_PATH) {
					File enable3d = new File(profile.name);
					// Existence plus writability decides the match; a missing or read-only node
					// moves on to the next entry.
					if(enable3d.exists() && enable3d.canWrite()) {
						deviceProfile = profile;
						foundDevice = true;
						break;
					}
				}
				
				// Check if a model property is available
				else if(profile.type == DeviceProfile.PROP_MODEL) {
					// Prefix match on the build model, so a shorter entry also matches longer
					// names; for example, "S2" matches a model "S2 Plus" before the later "S2
					// Plus" entry is tried.
					if(Build.MODEL.startsWith(profile.name)) {
						deviceProfile = profile;
						foundDevice = true;
						break;
					}
				}
				
				// Check if a key property is available
				else if(profile.type == DeviceProfile.PROP_KEY) {
					// Exact match against the property value read through SystemProperties.
					if(SystemProperties.getSystemProperty("ro.product.key").equals(profile.name)) {
						deviceProfile = profile;
						foundDevice = true;
						break;
					}
				}else if (profile.type == DeviceProfile.PROP_LG3DPHONE) {
					try{
						// The probe succeeds if the named class loads; a failure is swallowed and
						// the loop continues.
						Class.forName(profile.name);
						Log.v("Device","Ignition found LG 3D Phone");
						deviceProfile = profile;
						foundDevice = true;
					}catch(Exception e){
					}
				}else if (profile.type == DeviceProfile.PROP_MTK3DPHONE) {
					try{
						// Probes for a SurfaceView method taking one int; NoSuchMethodException
						// falls into the empty catch.
						SurfaceView.class.getMethod(profile.name, int.class);
						Log.v("Device","Ignition found MTK 3D Phone");
						deviceProfile = profile;
						foundDevice = true;
					}catch(Exception e){
					}
				}
			}
			
			// initialized is set even when nothing matched, so detection is never retried and the
			// empty default stays in use.
			supported = foundDevice;
			initialized = true;
		}
	}
}
