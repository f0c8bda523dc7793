/*
 * Wraps one ImageEngine, created in the constructor, and passes each call straight to it: init,
 * load, the size and component getters, getData and scale. getProperty is the exception, because
 * it reads a file's size and color components with a separate, temporary engine. finalize releases
 * the owned engine once.
 */
package scan.idcard.reg;

public class ImageAdapter {
	private ImageEngine mEngine = null;
	
	public static final int IMG_COMPONENT_GRAY		= 1;
	public static final int IMG_COMPONENT_RGB		= 3;

	public static final int IMG_FMT_UNK			= 0; // Unknown format
	public static final int IMG_FMT_BMP			= 1; // Bitmap format
	public static final int IMG_FMT_JPG			= 2; // JPEG format	
	
	public class ImageProperty {	// Image property
		public int mWidth = 0;		// The horizontal resolution of an image
		public int mHeight = 0;		// The vertical resolution of an image
		public int mComponent = 0;	// The number of color components
	};

	public ImageAdapter() {
		mEngine = new ImageEngine();
		return;
	}

    @Override
    public void finalize() {
    	if(mEngine != null) {
    		mEngine.finalize();
    		// Setting the field to null means a second finalize call skips the engine.
    		mEngine = null;
    	}
    }

    public boolean init(int width, int height) {
    	return(mEngine.init(width, height));
    }
	
	public boolean load(byte[] in_buffer, String in_file) {
		return(mEngine.load(in_buffer, in_file));
	}

	public int getWidth() {
		return(mEngine.getWidth());
	}

	public int getHeight() {
		return(mEngine.getHeight());
	}

	public int getComponent() {
		return(mEngine.getComponent());
	}

	public long getData() {
		return(mEngine.getDataEx());
	}	

	public boolean scale(String in_src, String in_dst, int width, int height) {
		return(mEngine.scale(in_src, in_dst, width, height));
	}
	
	/**
	 * Returns null when the engine cannot read the file. A separate engine leaves the image
	 * already loaded in mEngine alone.
	 */
	public ImageProperty getProperty(String in_file) {
		ImageProperty pty = null;
		
		ImageEngine get = new ImageEngine();
		if(get.getProperty(in_file) == true) {
			pty = new ImageProperty();
			pty.mWidth = get.getWidth();
			pty.mHeight = get.getHeight();
			pty.mComponent = get.getComponent();
		}
		
		return(pty);
	}
}
