package com.taldevik.lib;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Wraps the native "auo3d" library. One worker thread applies 3D, window and eye-tracking
 * requests, and it is started on demand and stopped once nothing is active.
 */
public class AUO3D {
	
	// Fields
	AUO3DThread thread = null;
	Handler handler = null;
	String logTag = "AUO3D";	
	String lastError = "";	
	int i2cId = 0;	
	int displayMode = 0;
	
	// Constructor
	public AUO3D(Handler handlerInstance, String tagString)
	{				
		int i2cID = 0;		
		
		// Set Handler
		if (handlerInstance != null)
			handler = handlerInstance;
		
		// Set TAG String
		if (tagString != null)
			logTag = tagString;
		
		// Get I2C ID		
		i2cID = GetI2CID();
		// A negative ID is only logged, so i2cId stays 0 and the native calls still receive it.
		if (i2cID < 0)
			Log.d(logTag, "Can not detcet I2C ID!");
		else
			i2cId = i2cID;	
	}
	
	// Private Method: Start Thread
	private boolean startThread()
	{		
		boolean statusOK = true;
		
    	// An existing thread is reused, so repeated start or set3DEnabled calls never start a
    	// second one.
    	if(thread == null){	    		
    		thread = new AUO3DThread(this);
    		if (thread == null){    			
    			Log.d(logTag, "Can not create AUO3DThread!");
    			statusOK = false;
    		} else {
    			// Start Thread
    			thread.setRunning(true);
    			thread.start();
    		}
    	}
    	
    	return statusOK;    	
	}
	
	// Private Method: Stop Thread
	private void stopThread()
	{
		if (thread != null) {
    		// Stop Thread
			thread.setRunning(false);
			
			try {
				// Waits for run() to finish, including its final 3D reset, before the reference is
				// dropped.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		thread = null;
    	} 
	}
	
	// Public Methods
	public int setWindows(int offsetX, int offsetY, int rectWidth, int rectHeight, boolean lr_change)
	{
		int statusOK = 0;
		
		// Param Checking
		if (rectWidth == 0 || rectHeight == 0) {
			return statusOK;
		}
		
		// Offsets must be smaller than the size. Negative values still pass this check.
		if (offsetX >= rectWidth || offsetY >= rectHeight) {
			return statusOK;
		}
		
		// Window settings are ignored until start or set3DEnabled has created the thread.
		if (thread == null) {
			Log.d(logTag, "AUO3DThread do not create!");
			return statusOK;
		}
		
		// Set Window Parameters
		thread.setWindowRect(offsetX, offsetY, rectWidth, rectHeight);
		thread.setLRChange(lr_change);
		
		statusOK = 1;
		
		return statusOK;
	}
	
	public int set3DEnabled(boolean enabled)
	{
		int statusOK = 0;		
		
    	// Start Thread
    	if (startThread())
    	{
    		// Enable Thread
        	thread.set3D(enabled);
        	
        	// The thread stops only when 3D, tracking and the camera are all off. Otherwise it
        	// keeps serving the remaining user.
        	if(!thread.is3D && !thread.eyeTrackingEnabled && !thread.cameraReady){
        		
        		// To make sure the 3D has been stopped
        		while(thread.set3DPending){
        			// Spins until the loop has sent the pending 3D change, so a disable request
        			// reaches the panel before the thread is joined.
        			java.lang.Thread.yield();
        		}
        		
        		// Stop AUO3D Thread
        		stopThread();   
        	}
        	
        	statusOK = 1;
    	}
    	else
			Log.d(logTag, "AUO3DThread do not create!"); 
    	
    	return statusOK;    	
    }

	public int start(boolean setPreviewMode, SurfaceHolder surfaceHolder, int surfaceWidth, int surfaceHeight, int displayModeId)
	{
		int statusOK = 0;		
		
    	// Start Thread
    	if (startThread())
    	{	    		
    		// Set Preview
    		if (setPreviewMode)
    			thread.setPreview(setPreviewMode, surfaceHolder, surfaceWidth, surfaceHeight);
    		
    		// Reset Camera Ready Flag, if display mode has changed
    		if (displayModeId != displayMode) {    			
    			// A changed mode forces the loop to call InitCamera again with the new mode.
    			thread.cameraReady = false;   			
    		}
    		
    		// Save last mode
    		displayMode = displayModeId;
    		
        	// Start Eye Tracking
    		thread.setEyeTracking(true);
    		
    		// Set Status
    		statusOK = 1;
    	}
    	else
			Log.d(logTag, "AUO3DThread do not create!"); 
    	
    	return statusOK;
	}
	
	public void stop()
	{
		if (thread == null) {
			Log.d(logTag, "AUO3DThread do not create!");
			return;
		}
		
		// Disable Eye Tracking
		thread.setEyeTracking(false);
		
		// A pending 3D change also keeps the thread alive, so that change is not lost.
		if(!thread.is3D && !thread.set3DPending && !thread.eyeTrackingEnabled){
    		
			// To make sure the camera has been stopped
    		while(thread.cameraReady){
    			java.lang.Thread.yield();
    		}
    		
    		// Stop AUO3D Thread
    		stopThread();
    	}
	}
	
	// Native Methods
	private static native int GetI2CID();
	static native int InitCamera(int modeID, int i2cID, int width, int height);
	static native int ExecuteETK();
	static native int GetImage(int frameID, ByteBuffer imgBuffer);	
	static native int ReleaseCamera();
	static native int[] GetEye();
	static native int Set3D(int i2cID, boolean value);
	static native int Set3DWindows(int i2cID, int offsetX, int offsetY, int rectWidth, int rectHeight);
	static native int SetLRChange(boolean value);
	static native int SetXOffAdd(int offsetX);
	
	// Load library
	static{		
		System.loadLibrary("auo3d");	
	}
}
