/*
 * Wraps one shared Camera. open starts a preview that hands each frame to the given callback, the
 * focus and flash setters each rewrite single camera parameters, and close detaches, stops and
 * releases it. Frames become Images through setData and go to scanImage, whose found codes are
 * then read through getResults. Every camera call except open is skipped while no camera is open,
 * so open must come first and close last.
 */
package sunmi.scandemo;

import android.hardware.Camera;
import android.os.SystemProperties;
import android.view.SurfaceHolder;

import com.sunmi.scan.Image;
import com.sunmi.scan.ImageScanner;
import com.sunmi.scan.SymbolSet;

import java.io.IOException;

/**
 * The terminal's camera, its pedestal status and the code scanner, as the three screens use them.
 */
public class ScanCode {

	/**
	 * System property in which the terminal publishes whether it sits on its pedestal (1) or not (0).
	 */
	static final String PEDESTAL_PROPERTY = "persist.sys.pedestal";
	/**
	 * Camera parameters of the terminal's camera for the fixed focus position and the flash brightness.
	 */
	static final String FOCUS_POS = "focus-pos";
	static final String FLASH_BRIGHT = "flash-brightness";

	/**
	 * The terminal has one camera: it is shared by every ScanCode and by the static flash setter.
	 */
	private static Camera camera = null;
	private final ImageScanner scanner = new ImageScanner();

	/**
	 * Defaults to 0, off the pedestal, when the property is unset.
	 */
	public int getPedestalStaus() {
		return SystemProperties.getInt(PEDESTAL_PROPERTY, 0);
	}

	public void open(Camera.PreviewCallback previewCallback, SurfaceHolder holder) {
		// Replaces the shared static field, so close releases whichever camera was opened last by
		// any ScanCode.
		camera = Camera.open();
		setPreviewDisplay(holder);
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	public void close() {
		if (camera == null)
			return;
		// The callback is detached before stopping so no frame reaches a released camera; the
		// field is nulled last so later calls become no-ops.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// The exception is only printed, so open still sets the callback and starts the
			// preview.
			e.printStackTrace();
		}
	}

	public void autoFocus() {
		if (camera != null)
			camera.autoFocus(null);
	}

	public void setAutoFocus() {
		setParameter("focus-mode", Camera.Parameters.FOCUS_MODE_AUTO);
	}

	public void setFixedFocus(int pos) {
		// The mode is written before the position; each setParameter reads and writes the whole
		// parameter set on its own.
		setParameter("focus-mode", Camera.Parameters.FOCUS_MODE_FIXED);
		setFixedFocusPos(pos);
	}

	public void setFixedFocusPos(int pos) {
		setParameter(FOCUS_POS, pos + "");
	}

	/**
	 * Switches the torch: on when it is off, off when it is on.
	 */
	public void flash() {
		if (camera == null)
			return;
		// Any mode other than torch, including null, counts as off and turns the torch on.
		boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
		setParameter("flash-mode", on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void setFlashBright(String bright) {
		setParameter(FLASH_BRIGHT, bright);
	}

	/**
	 * Reads the current parameters, changes one key and writes them all back; without an open
	 * camera it does nothing, which also makes setFlashBright silent until open.
	 */
	private static void setParameter(String key, String value) {
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		parameters.set(key, value);
		camera.setParameters(parameters);
	}

	/**
	 * A preview frame as an Image: its luminance plane at the camera's preview size.
	 */
	public Image setData(Camera camera, byte[] data) {
		// The size comes from the camera passed in, not the shared field; with an NV21 frame the
		// first width times height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		return new Image(size.width, size.height, data);
	}

	/**
	 * @return how many codes were found; getResults() holds them
	 */
	public int scanImage(Image image) {
		return scanner.scanImage(image);
	}

	public SymbolSet getResults() {
		return scanner.getResults();
	}
}
