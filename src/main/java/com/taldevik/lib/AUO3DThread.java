/*
 * Runs the worker loop behind AUO3D. The caller's thread records requests (3D on or off, window
 * rectangle, left-right swap, eye tracking, preview surface) as fields with pending flags. Each
 * pass of run forwards the pending ones to native calls and clears them. While eye tracking is on,
 * it starts the camera once, runs detection each pass, posts positions or errors to the owner's
 * Handler and can draw the frame with eye markers. AUO3D waits on cameraReady and set3DPending
 * before stopping the thread.
 */
package com.taldevik.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Worker loop that applies the pending flags set from the caller's thread. The flags the two
 * threads wait on are volatile, so each sees the other's changes.
 */
class AUO3DThread extends Thread {
	
	// Fields	
	private volatile boolean running = false;	
	/**
	 * The loop reads the owner's handler, i2cId, displayMode and logTag and writes its lastError.
	 */
	final AUO3D owner;
	volatile boolean cameraReady = false;
	private boolean previewEnabled = false;
	volatile boolean eyeTrackingEnabled = false;
	private boolean eyeDetected = false;
	/**
	 * Frame size passed to InitCamera; the bitmap and buffer are sized from it.
	 */
	private int frameWidth = 640;
	private int frameHeight = 480;
	private int surfaceWidth = frameWidth;
	private int surfaceHeight = frameHeight;
	private SurfaceHolder surfaceHolder;
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	private float scaleX = 0;
	private float scaleY = 0;
	/**
	 * Filled by GetEye. Indexes 0 to 2 are sent as X, Y and Z, and 3 to 6 are the two points drawn
	 * by drawFrame; index 2 equal to -1 means no eye was found.
	 */
	public int eyePositions[] = new int[]{999,999,999,0,0,0,0};
	private ByteBuffer frameBuffer;
	private Bitmap frameBitmap;
	
	//Fields for 3D
	volatile boolean set3DPending = false;
	volatile boolean is3D = false;
	private volatile boolean windowPending = false;
	private boolean lrChange = false;
	private volatile boolean lrPending = false;
	/**
	 * Offset X, offset Y, width and height, in the order Set3DWindows takes them.
	 */
	private int windowRect[] = new int[4];
	private int xOffset = 0;
	private boolean xOffPending = false;	
	
	// Constructor
	public AUO3DThread(AUO3D instance)
	{
		// Set instance
		owner = instance;		
		
		// Initial bitmap and buffer
		frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);				
		// Direct buffer of 640 x 480 x 4 = 1,228,800 bytes, one ARGB_8888 frame, filled by
		// GetImage.
		frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 4);		
	}		

	// Private Method
	private void sendMessage(int type)
	{
		Message outMsg;
		Bundle outBundle;
		
		// Without a handler, events and failures are only logged.
		if (owner.handler != null) {
			// Init Message
			outMsg = new Message();
			// Codes used in run: 0 eye found (with the X, Y, Z bundle), 1 eye lost, 2 camera or
			// image failure, 3 set-3D failure, 4 window or left-right failure, 5 x-offset failure.
			outMsg.what = type;
			
			// If eye found, add bundle
			if (type == 0) {
				outBundle = new Bundle();
				outBundle.putInt("X", owner.thread.eyePositions[0]);
				outBundle.putInt("Y", owner.thread.eyePositions[1]);
				outBundle.putInt("Z", owner.thread.eyePositions[2]);
				outMsg.setData(outBundle);
			}
			
			// Send message
			owner.handler.sendMessage(outMsg);
		}
	}
	
	private void drawFrame(Canvas canvas, Canvas canvasScaled, int[] result)
	{
		// Copy Frame buffer to Bitmap
		frameBuffer.rewind();
		frameBitmap.copyPixelsFromBuffer(frameBuffer);
		// Show Bitmap on view
		canvas.drawBitmap(frameBitmap, matrix, null);  
		
		//draw the center point of eyes
        if(result[3] != 0 && result[5] != 0){
        	canvas.drawCircle(result[3] * scaleX, result[4] * scaleY, 2.0f, paint);
        	canvas.drawCircle(result[5] * scaleX, result[6] * scaleY, 2.0f, paint);
        }
	}
	
	// Public Method
	public void setWindowRect(int offsetX, int offsetY, int rectWidth, int rectHeight)
	{		
		// Only a changed rectangle raises windowPending, so repeating the same window sends
		// nothing to the hardware.
		if (windowRect[0] != offsetX || windowRect[1] != offsetY ||
				windowRect[2] != rectWidth || windowRect[3] != rectHeight)
		{
			// Copy data
			windowRect[0] = offsetX;
			windowRect[1] = offsetY;
			windowRect[2] = rectWidth;
			windowRect[3] = rectHeight;
			
			// Set Pending Flag
			windowPending = true;
		}		
	}
	
	public void setRunning(boolean val){
		running = val;
	}
	
	public void setPreview(boolean enabled, SurfaceHolder holder, int width, int height)
	{
		// Disabling keeps the old holder and scale; the loop simply stops drawing.
		this.previewEnabled = enabled;
		
		// Save surface holder and size
		if (previewEnabled)
		{
			this.surfaceHolder = holder;
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			
			// Set Paint style
			paint.setColor(Color.GREEN);
			
			// Resize bitmap
			matrix.reset();
			// For example, a 1280 x 720 surface over the 640 x 480 frame gives scaleX 2.0 and
			// scaleY 1.5.
			scaleX = (float)surfaceWidth / (float)frameWidth;
			scaleY = (float)surfaceHeight / (float)frameHeight;		
			matrix.postScale(scaleX, scaleY);
		}		
	}
	
	//Methods for 3D
	public void set3D(boolean enabled){
		
		// Only a real change sets set3DPending, which AUO3D.set3DEnabled waits on before stopping
		// the thread.
		if(this.is3D != enabled){
			this.is3D = enabled;
			set3DPending = true;
		}
	}
	
	public void setEyeTracking(boolean enabled){
		this.eyeTrackingEnabled = enabled;
	}
	
	public void setLRChange(boolean value)
	{
		if (lrChange != value)
		{
			// Copy Data
			lrChange = value;
			
			// Set Pending
			lrPending = true;
		}
	}
	
	@Override
    public void run() {				
		// Main loop
		while(running) {
			
			// Each pending flag is cleared after its native call even when the call fails, so a
			// failed request is reported once and not retried.
			if(set3DPending){
				if (AUO3D.Set3D(owner.i2cId, is3D) != 1)
				{
					owner.lastError = "AUO3D Set 3D Error!";
					sendMessage(3);
					Log.d(owner.logTag, owner.lastError);
				}
				
				set3DPending = false;
			}
			
			if (windowPending)
			{
				if (AUO3D.Set3DWindows(owner.i2cId, windowRect[0], windowRect[1], windowRect[2], windowRect[3]) != 1)
				{
					owner.lastError = "AUO3D Set 3D Windows Error!";
					sendMessage(4);
					Log.d(owner.logTag, owner.lastError);
				}
				
				windowPending = false;
			}
			
			if (lrPending)
			{
				if (AUO3D.SetLRChange(lrChange) != 1)
				{
					owner.lastError = "AUO3D Set LR Change Error!";
					sendMessage(4);
					Log.d(owner.logTag, owner.lastError);
				}
				
				lrPending = false;
			}
			
			if (xOffset != 0)
			{
				if (AUO3D.SetXOffAdd(xOffset) != 1)
				{
					owner.lastError = "AUO3D Set X-Off Error!";
					sendMessage(5);
					Log.d(owner.logTag, owner.lastError);
				}
				
				xOffset = 0;
			}
			
			if(eyeTrackingEnabled){
				// The camera starts once per tracking session and uses the owner's current
				// displayMode; AUO3D.start clears cameraReady when that mode changes, which forces
				// a restart here.
				if (!cameraReady) {
	    			// Start Camera
					if (AUO3D.InitCamera(owner.displayMode, owner.i2cId, frameWidth, frameHeight) != 1) {
	    				cameraReady = false;
	    				eyeTrackingEnabled = false;
	    				owner.lastError = "AUO3D Init Camera Error!";
	    				sendMessage(2);
	    				Log.d(owner.logTag, owner.lastError);
	    				// continue skips detection and preview, but the loop keeps running and
	    				// still applies 3D and window requests.
	    				continue;
	    			}	
			
	    			// Set Ready flag
	    			cameraReady = true;
	    		}
			            	
	    		// Detect Eye	    		
	    		if (AUO3D.ExecuteETK() != 1) {
	    			eyeTrackingEnabled = false;
	    			owner.lastError = "AUO3D Execute Eye Tracking Error!";
	    			sendMessage(2);
	    			Log.d(owner.logTag, owner.lastError);
	    			continue;
	    		}
	            	
	    		// Get Eye    		
	        	eyePositions = AUO3D.GetEye();
	        	
	        	// Sends 0 on every pass while an eye is seen, but sends 1 only once, on the change
	        	// from seen to lost.
	        	if(eyePositions[2] != -1){
	        		sendMessage(0);
	        		eyeDetected = true;
	        	} else if(eyeDetected == true){
	        		sendMessage(1);
	        		eyeDetected = false;
	        	}
	        	
	        	// Get Image
	    		if (previewEnabled)
	    		{	    			    			
	    			Canvas canvas = null;
	    			
	        		// Get Image Data
	        		if (AUO3D.GetImage(0, frameBuffer) != 1)
	        	    {
	        			owner.lastError = "Get Image Failed!";
	        			sendMessage(2);
	        	    	Log.d(owner.logTag, owner.lastError);
	        	    	continue;
	        	    }		

	        		// Show image on view
	        		try {
	        			canvas = surfaceHolder.lockCanvas();	            			
	        			if (canvas != null) {
	        				drawFrame(canvas, null, eyePositions);
	        			}
	        		} finally{
	        			if (canvas != null) {
	        				surfaceHolder.unlockCanvasAndPost(canvas);
	        			}
	        		}	    			
	    		}
			} else {
				// Release Camera	    		
	    		if (cameraReady) {
	    			// cameraReady stays true until release succeeds, so the release is tried again
	    			// on every pass.
	    			if (AUO3D.ReleaseCamera() == 1)
	    				cameraReady = false;
	    		}
			}
        } 
		
		// Reset 3D
		if(is3D){
			is3D = false;
			AUO3D.Set3D(owner.i2cId, is3D);
		}
		
		Log.d(owner.logTag,"AUO3D Thread Stopped!");
    }
}
