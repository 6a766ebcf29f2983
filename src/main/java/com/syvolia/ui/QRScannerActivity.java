/*
 * Opens the camera once the preview surface exists and asks for one preview frame at a time,
 * trying to decode each frame as a QR code. A failed frame requests the next one; a decoded frame
 * returns its text and finishes. The camera is released on pause and when the surface is
 * destroyed, and releaseCamera clears the field so repeated calls do nothing.
 */
package com.syvolia.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syvolia.token.R;
import com.syvolia.ui.base.BaseActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码：摄像头预览帧交给zxing解码，解出后以结果码10返回，附加"barcode"。
 */
public class QRScannerActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/** 解码成功的结果码 */
	public static final int RESULT_BARCODE = 10;

	private SurfaceView scannerView;
	private Camera camera;
	private MultiFormatReader reader;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_qrcode);
		scannerView = (SurfaceView) findViewById(R.id.aq_view_scanner);
		scannerView.getHolder().addCallback(this);
		// The hints limit decoding to QR codes, and TRY_HARDER trades speed for accuracy.
		// decodeWithState reuses these hints for every frame.
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview by 90 degrees; the frame bytes passed to
			// onPreviewFrame keep their sensor orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// A one-shot callback delivers a single frame, so no new frames arrive while one is
			// being decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// If opening or starting the camera fails, it is released and no frames are requested.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			onDecoded(text);
		} else if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 解码一帧YUV(NV21)预览数据，失败返回null */
	String decode(byte[] data, int width, int height) {
		try {
			// The crop area is the whole frame, and only the luminance plane of the NV21 data is
			// read. Example: a 640x480 frame uses its first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0,
					0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// reset clears the reader's state after every attempt, whether it succeeded or failed.
			reader.reset();
		}
	}

	/** 返回扫描结果 */
	void onDecoded(String text) {
		Intent intent = new Intent();
		intent.putExtra("barcode", text);
		// Result code 10 is not RESULT_OK, so the caller must compare against RESULT_BARCODE.
		setResult(RESULT_BARCODE, intent);
		finish();
	}
}
