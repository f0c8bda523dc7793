package scan.idcard.reg;

/**
 * Java binding for the native image loader of the ID card engine (the library NativeOcr loads).
 * It decodes an image into native memory; getDataEx returns that memory as a native pointer for
 * NativeOcr.loadImageMem.
 */
public class ImageEngine {

	public native boolean init(int width, int height);

	public native boolean load(byte[] in_buffer, String in_file);

	public native int getWidth();

	public native int getHeight();

	public native int getComponent();

	public native long getDataEx();

	public native boolean scale(String in_src, String in_dst, int width, int height);

	/**
	 * Reads only the size and component count of in_file.
	 */
	public native boolean getProperty(String in_file);

	public void finalize() {
	}
}
