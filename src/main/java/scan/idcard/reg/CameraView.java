/*
 * Shows the back camera's preview and runs one autofocus-then-capture cycle, posting integer codes
 * to the Handler given to the constructor. surfaceCreated opens the camera, surfaceChanged applies
 * sizes and modes and restarts the preview, and surfaceDestroyed releases it. After
 * requestBcrFocused, the focus callback takes the picture and the shutter and raw callbacks post
 * 4. The JPEG callback then releases the camera, crops the image into Global.gProcBmp, writes
 * Global.myImageFile and posts 2.
 */
package scan.idcard.reg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder mHolder = null;
	/**
	 * Null whenever no camera is open; requestBcrFocused checks it before starting a capture.
	 */
	protected Camera mCamera = null;
	private Handler mBcrFocusHandler = null;
	
	/**
	 * The success flag is ignored, so the picture is taken even if focusing failed. If takePicture
	 * throws, the camera is released and 3 is posted.
	 */
	private final Camera.AutoFocusCallback mBcrFocusCallback = new Camera.AutoFocusCallback(){
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
            	try{
		            mCamera.takePicture(mShutterCallback, mRawCallback, mJpegCallback);
		        }catch(Exception e){
		        	e.printStackTrace();
		        	closeDriver();
		        	sendBidcMessage(3);
		        }
            }
        }
	};	
	
	/**
	 * The camera is released first, so after one shot any further request posts 3 until
	 * surfaceCreated opens it again. Code 2 is sent even when data is null or saving failed.
	 */
	private class JpegBcrPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte [] data, Camera camera) {
        	closeDriver();
        	
            if (data != null) {
            	saveJpegFile(data);
            }
            
            if (mBcrFocusHandler != null) {
                sendBidcMessage(2);
            }
        }
    };
	
    private ShutterCallback mShutterCallback = new ShutterCallback();
    private RawPictureCallback mRawCallback = new RawPictureCallback();
    private JpegBcrPictureCallback mJpegCallback = new JpegBcrPictureCallback();
	
	//ShutterCallback
	private class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
        	sendBidcMessage(4);
        }
    }
	
	//RawPictureCallback
    private class RawPictureCallback implements Camera.PictureCallback {
        /**
         * Posts the same 4 as the shutter callback, so the handler can see 4 twice per shot.
         */
        public void onPictureTaken(byte [] rawData, Camera camera) {
        	sendBidcMessage(4);
        }
    }
    
	public CameraView(Context context, Handler handler) {
        super(context);
        
        mBcrFocusHandler = handler;
        
        try{
	        mHolder =getHolder();
	        mHolder.addCallback(this);
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	
    /**
     * A null camera or any exception posts 1; the preview itself starts later, in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try{
	        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
	        if (mCamera == null){
	        	sendBidcMessage(1);
	        	return;
	        }
	        
	        mCamera.setDisplayOrientation(Global.gDisplayOriention);
	        mCamera.setPreviewDisplay(holder); 
        }catch (Exception e){
			e.printStackTrace();
			sendBidcMessage(1);
		}
    }
    
    /**
     * The preview is stopped before the parameters change and restarted afterwards. Any failure
     * here, including one from setCameraParameters, posts 1.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int cx, int cy) {
        try{
		    if (mCamera != null) {
		        mCamera.stopPreview();
		        SystemClock.uptimeMillis();
		        
		        setCameraParameters();
		        mCamera.startPreview();
		    }
        }catch (Exception e){
			e.printStackTrace();
			sendBidcMessage(1);
		}
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    	closeDriver();
    }
    
    /**
     * With no camera open it only clears the field, so repeated calls have no further effect.
     * Release errors are only printed, and mCamera is cleared anyway.
     */
    private void closeDriver() {
    	try{
	        if (mCamera != null) {
	            mCamera.setPreviewCallback(null);
	            mCamera.stopPreview();
	            mCamera.release();
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        mCamera = null;
    }
    
	private void setCameraParameters(){
    	Camera.Parameters params = mCamera.getParameters();
    	
    	List<Camera.Size> sizes = params.getSupportedPreviewSizes();
    	if(sizes != null){
    		//largest preview width not above the longer screen side
    		List<Integer> integerList = new ArrayList<Integer>();
    		int ratio = Global.mWidth > Global.mHeight ? Global.mWidth : Global.mHeight;
    		
        	int len = sizes.size();
        	for(int i=0; i<len; i++){
        		integerList.add(sizes.get(i).width);
        	}
        	
        	Collections.sort(integerList);
        	int j = Collections.binarySearch(integerList, ratio);
        	// On a miss, binarySearch returns -(insertion point) - 1, so -j - 2 is the index just
        	// below that point. For widths [640, 1280, 1920] and a longer side of 1500, the search
        	// gives -3, then 1, so 1280 is chosen. If every width is larger, j becomes -1 and the
        	// preview size stays unchanged.
        	if(j < 0){
        		j = -j - 2;
        	}
        	
        	if(j > -1){
        		int objPreviewValue = integerList.get(j);
            	for(int i=0; i<len; i++){
            		if(sizes.get(i).width == objPreviewValue){
            			params.setPreviewSize(sizes.get(i).width, sizes.get(i).height);
            			break;
            		}
            	}
        	}
    	}

    	sizes = params.getSupportedPictureSizes();
    	if(sizes != null){
    		//smallest picture width not below gRatioX, else the largest one
    		List<Integer> integerList = new ArrayList<Integer>();
        	int len = sizes.size();
        	for(int i=0; i<len; i++){
        		integerList.add(sizes.get(i).width);
        	}
        	
        	Collections.sort(integerList);
        	int j = Collections.binarySearch(integerList, Global.gRatioX);
        	// Here -j - 1 is the insertion point, which is the first larger width: [1600, 2048,
        	// 3264] with gRatioX 2000 gives -2, then 1, so 2048 is chosen. If gRatioX is above
        	// every width, j equals the list size and is clamped to the largest.
        	if(j < 0){
        		j = -j - 1;
        	}
        	
    		if(j > -1){
    			j = j >= integerList.size() ? integerList.size() - 1 : j;
    			int objPictureValue = integerList.get(j);
        		
            	for(int i=0; i<len; i++){
            		if(sizes.get(i).width == objPictureValue){
            			// saveJpegFile later crops to exactly these updated gRatioX and gRatioY
            			// values.
            			Global.gRatioX = sizes.get(i).width;
                		Global.gRatioY = sizes.get(i).height;
                		params.setPictureSize(sizes.get(i).width, Global.gRatioY);
                		break;
            		}
            	}
    		}
    	}
        
        params.setFlashMode(Global.mFlashMode);
        params.setFocusMode(Global.mFocusMode);
        params.setJpegQuality(100);

        mCamera.setParameters(params);
    }
    
    /**
     * Codes posted from this class: 1 for an open or configure failure, 2 for the end of a
     * capture, 3 for a capture failure, and 4 from the shutter and raw callbacks. mBcrFocusHandler
     * must be non-null.
     */
    public void sendBidcMessage(int what){
    	Message message = new Message();
        message.what = what;
        
        mBcrFocusHandler.sendMessage(message);
    }
    
    /**
     * True means autofocus was requested; the image arrives later through the callbacks.
     */
    public boolean requestBcrFocused(int what){
        try{
	        if (mCamera == null) {
	        	sendBidcMessage(3);
		        return false;
		    }
	        
        	Global.gSnapPhotoStart = SystemClock.uptimeMillis();
        	
            mCamera.autoFocus(mBcrFocusCallback);
        }catch(Exception e){
        	e.printStackTrace();
        	closeDriver();
        	sendBidcMessage(3);
        	
        	return false;
        }
        
        return true;
    }
    
    /**
     * Saves a JPEG
     */
    private void saveJpegFile(byte[] jpegData){
        try{
        	Global.gSnapPhotoStart = SystemClock.uptimeMillis();
	        
	        //recycle
	        if(Global.gProcBmp != null){
	        	Global.gProcBmp.recycle();
	        	Global.gProcBmp = null;
	        }
	        
	        Global.gProcBmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
	        if(Global.gProcBmp == null){
	        	return;
	        }
	        
        	if(Global.gTerminalType == 1){
        		Global.gProcBmp = Bitmap.createBitmap(Global.gProcBmp, 0, 20, Global.gRatioX, Global.gRatioY - 20);
        	}else{
        		Global.gProcBmp = Bitmap.createBitmap(Global.gProcBmp, 0, 0, Global.gRatioX, Global.gRatioY);
        	}
	        
	        //save
	        try (FileOutputStream fos = new FileOutputStream(Global.myImageFile)) {
				// Global.gCompress is the JPEG quality, from 0 to 100. Try-with-resources closes
				// the stream even if compress throws.
				Global.gProcBmp.compress(Bitmap.CompressFormat.JPEG, Global.gCompress, fos);
		        fos.flush();
	        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
