package com.zenredex.ignition;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taldevik.lib.AUO3D;
import com.melrovo.stereo.TrackerService;

import java.io.File;

/**
 * Service that runs the game monitor together with the FPS and overlay views.
 */
public class IgnitionService extends TrackerService {
	/**
	 * FPS controller.
	 */
	protected FpsController fpsController = null;

	/**
	 * Overlay controller.
	 */
	protected OverlayController overlayController = null;

	/**
	 * Data directory passed to the game monitor.
	 */
	protected File dataDir = null;

	/**
	 * The capture WebServer.
	 */
	private WebServer capture = null;
	
	/**
	 * AUO3D Renderer
	 */
	AUO3D renderer = null;
	
	/**
	 * Loads and enables the AUO3D renderer.
	 * 
	 * @param context Current context.
	 * 
	 * @return The renderer, or null if it could not be created.
	 */
	public static AUO3D initRenderer(Context context){
		// Stays null when the library is absent or any setup step throws, so callers must accept a
		// null renderer.
		AUO3D render = null;
		try{ 
			System.load("/system/lib/libauo3d.so");
			render = new AUO3D(null, "IgnitionService");
		    // The window spans the full display size in pixels, read from the current resources.
		    render.start(false,null,0,0, 0);
		    render.setWindows(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels, false);
		    render.set3DEnabled(true);
		}        
		catch(Throwable x){
			// library not present or failed to initialize
		}
		return render;

	}
	
	/**
	 * Sends the specified server command through an intent to the service.
	 * 
	 * @param context Current context.
	 * 
	 * @param server Server to send command for.
	 */
	public static void sendServerCommand (Context context, int server) {
		Intent i = new Intent(context, IgnitionService.class);
		i.putExtra("servers", server);
		// The "command" extra uses 0 to start and 1 to stop; onStartCommand reads it with the same
		// meaning.
		i.putExtra("command", 1); // 0 - start, 1 - stop
		context.startService(i);
	}

	/**
	 * Sends a start command, with an optional package and profile, through an intent to the service.
	 * 
	 * @param context Current context.
	 * @param server Server to send command for.
	 * @param pkg Package of the game.
	 * @param profile Profile to use for the game.
	 */
	public static void startProfile (Context context, int server, String pkg, String profile) {
		Intent i = new Intent(context, IgnitionService.class);
		i.putExtra("servers", server);
		i.putExtra("command", 0); // 0 - start, 1 - stop
		// Package and profile are only sent as a pair, since onStartCommand sets a profile only
		// when both are present.
		if (pkg != null && profile != null) {
			i.putExtra("package", pkg);
			i.putExtra("profile", profile);
		}
		context.startService(i);
	}
		
	/**
	 *  Shut down AUO3D
	 *  @param aRenderer AUO3D to shut down
	 */
	public static void shutdownRenderer(AUO3D aRenderer){
		// Null is accepted because initRenderer returns null when the library could not load.
		if (aRenderer != null){
			aRenderer.set3DEnabled(false);
			aRenderer.stop();
		}
	}
	
	/**
	 * Whether the FPS view should be drawn.
	 * 
	 * @param enabled If FPS view should be drawn.
	 */
	public void setFpsEnabled (boolean enabled) {
		fpsController.setEnabled(enabled);
	}

	/**
	 * Whether the overlay view should be drawn.
	 * 
	 * @param enabled If overlay view should be drawn.
	 */
	public void setOverlayEnabled (boolean enabled) {
		overlayController.setEnabled(enabled);
	}

	/**
	 * Requests the state of the specified server.
	 * 
	 * @param server Server to check for the state of.
	 * 
	 * @return If the server was started or not.
	 */
	public boolean isRunning (int server) {
		// Server 1 is the capture server and server 2 the game monitor; any other value reports
		// false.
		if (server == 1 && capture != null) {
			return capture.isRunning();
		}
		else if (server == 2 && this.server != null) {
			return this.server.isRunning();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	private final IBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind (Intent intent) {
		return binder;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate () {
		// External storage can be unavailable, in which case this is null and internal storage is
		// used instead.
		dataDir = getExternalFilesDir(null);
		if (dataDir == null) {
			dataDir = getFilesDir();
		}

		// The state listener must exist before the game monitor, which is built with it, and the
		// overlay controller needs the monitor.
		callback = new ServiceStateListener(this, this);
		server = new GameAnalytics(this, this, callback, dataDir);

		fpsController = new FpsController(this);
		overlayController = new OverlayController(this, server);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy () {
		if (capture != null) {
			if (capture.isRunning()) {
				capture.stop();
			}
		}
		
		if (server.isRunning()) {
			server.shutdown();
		}

		// Hiding is posted to the main thread, because onDestroy can run while views are still
		// attached to the window manager.
		overlayController.postVisibility(false);
		fpsController.requestVisibility(false);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		int commandServers = 0;
		int command = -1;

		String pkg = null;
		String profile = null;

		if (intent != null) {
			// This assumes a non-null intent always carries extras; a bare intent would throw
			// here.
			commandServers = intent.getExtras().getInt("servers");
			command = intent.getExtras().getInt("command");

			pkg = intent.getExtras().getString("package");
			profile = intent.getExtras().getString("profile");
		}

		// Bit 0x2 selects the game monitor; a set profile is passed on so monitoring starts with
		// it.
		if ((commandServers & 0x2) != 0) {
			boolean autoManage = false;
			if (pkg != null && profile != null) {
				server.setProfile(pkg, profile);
				autoManage = true;
			}

			if (server.isRunning() && command == 0) {
				// do nothing
			}
			else if (server.isRunning() && command == 1) {
				server.shutdown();
			}
			else if (!server.isRunning() && command == 0) {
				server.start(autoManage);
			}
			else if (!server.isRunning() && command == 1) {
				// do nothing
			}
		}

		// Bit 0x1 selects the capture server, started and stopped by the same commands.
		if ((commandServers & 0x1) != 0) {
			if (command == 0 && !isRunning(1)) {
				capture = new WebServer(this);
			}
			else if (command == 1 && isRunning(1)) {
				capture.stop();
			}
		}

		// The service stops itself once nothing is running, so a stop command that ends the last
		// server also ends the service.
		boolean isStarted = (server != null && server.isRunning()) || (capture != null && capture.isRunning());

		if (!isStarted) {
			stopSelf(startId);
		}

		// Not sticky: after the process is killed, the service waits for a new explicit command
		// instead of restarting with a null intent.
		return START_NOT_STICKY;
	}
}
