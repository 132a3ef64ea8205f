/*
 * Shares an image or a TTF font from the phone with a watch over the Wearable data layer.
 * handleSendImage or handleSendFont stores one pending payload in a static field and sets the
 * other to null. It then calls connect, which builds a fresh GoogleApiClient. Once that client
 * connects, startTransfer packs the pending payload as assets in a data item at "/background" or
 * "/font" and clears it. Images are decoded, centre-cropped to a square and scaled to the side
 * length saved from the watch's "/screen-width" message, which defaults to 480.
 */
package com.sylalia.wear.face.everyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class Send extends Activity {

	final static String TAG = "Everyday";
	final static boolean DEBUG = false;
	/**
	 * Logging calls stay in place but print only when DEBUG is true.
	 */
	static void log(String m) { if (DEBUG) Log.d(TAG, m); }
	
	/**
	 * Static so that connect's callbacks and startTransfer reach the same client.
	 */
	static GoogleApiClient mGoogleApiClient;
	
	/**
	 * Pending payloads: each handler nulls the other field before setting its own, and
	 * startTransfer clears whichever one it sends.
	 */
	static Bitmap transferBitmap;
	static Uri transferFontUri;

	public static boolean connect(final Context context) {
		// The last client, with its message listener, is replaced by the new one.
		if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override public void onConnected(Bundle connectionHint) {
						log("onConnected: " + connectionHint);
						// Returns early when the client connects with nothing queued, for example
						// when the payload was already sent.
						if (transferBitmap == null && transferFontUri == null) return;
						startTransfer();
					}
					@Override public void onConnectionSuspended(int cause) {
						log("onConnectionSuspended: " + cause);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override public void onConnectionFailed(ConnectionResult result) {
						log("onConnectionFailed: " + result);
						Toast.makeText(context, "Error: " + result.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
				})
				.addApi(Wearable.API)
				.build();

		mGoogleApiClient.connect();
		
		// The watch reports its screen width, which is used as the target image size
		Wearable.MessageApi.addListener(mGoogleApiClient, new MessageApi.MessageListener() {
			@Override public void onMessageReceived(MessageEvent messageEvent) {
				String path = messageEvent.getPath();
				log("onMessageReceived: " + path);
				if (path.equals("/screen-width")) {
					// The data is read as a four-byte little-endian int, so bytes {64, 1, 0, 0}
					// give 320; zero or negative values are ignored, so the stored size stays
					// positive.
					ByteBuffer b = ByteBuffer.wrap(messageEvent.getData()).order(ByteOrder.LITTLE_ENDIAN);
					int res = b.getInt();
					if (res > 0) {
						log("resolution="+res);
						saveWearResolution(context, res);
					}
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Sends the image if both payloads are set, and nulls the field it sends so that a later
	 * onConnected does not send it again.
	 */
	static void startTransfer() {
		try {
			PutDataRequest request = null;
			if (transferBitmap != null) {
				request = PutDataRequest.create("/background");
				// A fresh timestamp asset makes each data item's content differ from the last,
				// even when the same picture is sent twice.
				request.putAsset("timestamp", Asset.createFromBytes(ByteBuffer.allocate(8).putLong(new Date().getTime()).array()));
				request.putAsset("content", createAssetFromBitmap(transferBitmap));
				transferBitmap = null;
			} else
			if (transferFontUri != null) {
				request = PutDataRequest.create("/font");
				request.putAsset("timestamp", Asset.createFromBytes(ByteBuffer.allocate(8).putLong(new Date().getTime()).array()));
				request.putAsset("content", Asset.createFromUri(transferFontUri));
				transferFontUri = null;
			}
			Wearable.DataApi.putDataItem(mGoogleApiClient, request);
			log("Wearable.DataApi.putDataItem");
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	
	/**
	 * PNG is lossless, so the quality argument of 100 has no effect on the output.
	 */
	private static Asset createAssetFromBitmap(Bitmap bitmap) {
	    final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
	    return Asset.createFromBytes(byteStream.toByteArray());
	}
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "share image received");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_send_file);
    	Intent intent = getIntent();
    	String action = intent.getAction();
    	String type = intent.getType();
    	// Only ACTION_SEND with an image MIME type triggers a transfer; any other intent just
    	// shows the layout.
    	if (Intent.ACTION_SEND.equals(action) && type != null) {
    	    if (type.startsWith("image/")) {
    	        handleSendImage(this, intent);
    	    }
    	}
    }
    
    public static @SuppressWarnings("deprecation")
	boolean handleSendImage(Context context, Intent intent) {
		transferFontUri = null;
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Falls back to the intent's data URI when no EXTRA_STREAM is attached, so intents that
        // carry the image as data also work.
        if (imageUri == null) imageUri = intent.getData();

        if (imageUri != null) {
    		try {
    			// The target size is the last width the watch reported, or 480 before any report;
    			// the method returns false when there is no URI or decoding throws.
    			transferBitmap = scaleImageUriExact(context, imageUri, loadWearResolution(context));
    			connect(context);
    			return true;
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        return false; 
    }

    public static boolean handleSendFont(Context context, Intent intent) {
    	transferBitmap = null;
        Uri fontUri = intent.getData();
        if (fontUri != null) {
        	// Accepts only names ending in .ttf, in any letter case; the URI itself is handed to
        	// the asset without reading the file here.
        	if (fontUri.toString().toLowerCase().endsWith(".ttf")) {
            	try {
            		transferFontUri = fontUri;
        			connect(context);
        			return true;
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        return false; 
    }

    public static Bitmap scaleImageUriExact(Context c, Uri imageUri, int imageMaxSize) throws IOException {
    	// The size is read first, so that a large photo is decoded at the largest power-of-two
    	// reduction whose shorter side still reaches imageMaxSize.
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	InputStream is = c.getContentResolver().openInputStream(imageUri);
    	BitmapFactory.decodeStream(is, null, options);
    	is.close();
    	options.inSampleSize = 1;
    	// Example: a 4000x3000 photo with imageMaxSize 480 gives 3000/2=1500 and 3000/4=750, both
    	// at least 480, but 3000/8=375 is not, so inSampleSize stays 4 and the decode is 1000x750.
    	while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= imageMaxSize) {
    		options.inSampleSize *= 2;
    	}
    	options.inJustDecodeBounds = false;
    	is = c.getContentResolver().openInputStream(imageUri);
		Bitmap scaled = BitmapFactory.decodeStream(is, null, options);
		is.close();
		// decodeStream returns null for data it cannot decode, and this turns that into the
		// IOException the callers catch.
		if (scaled == null) throw new IOException("Not a picture: " + imageUri);
		float rotation = getImageRotation(c, imageUri);
		scaled = getSizedBitmap(scaled, imageMaxSize);
		// a negative value means the orientation is unknown
		if (rotation > 0) {
			scaled = rotateBitmap(scaled, rotation);
		}
		return scaled;
	}

	// Crops the centre square of the bitmap and scales it to the given size
	public static Bitmap getSizedBitmap(Bitmap srcBmp, int imageMaxSize) {
		Bitmap dstBmp;
		Matrix matrix = new Matrix();
		// Example: a 1000x750 bitmap with size 480 gives f=0.64 and offset 500-375=125, so the
		// 750x750 square starting at x=125 becomes 480x480.
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {
			float f = (float) imageMaxSize / (float) srcBmp.getHeight();
			matrix.postScale(f, f);
			int offset = srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2;
			dstBmp = Bitmap.createBitmap(srcBmp, offset, 0, srcBmp.getHeight(), srcBmp.getHeight(), matrix, false);
		} else {
			float f = (float) imageMaxSize / (float) srcBmp.getWidth();
			matrix.postScale(f, f);
			int offset = srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2;
			dstBmp = Bitmap.createBitmap(srcBmp, 0, offset, srcBmp.getWidth(), srcBmp.getWidth(), matrix, false);
		}
		return dstBmp;
	}

	public static int getImageRotation(Context context, Uri photoUri) {
		String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
		// Queries the ORIENTATION column through the content resolver; a null cursor, an empty
		// result or a missing column leaves the result at -1.
		Cursor cur = context.getContentResolver().query(photoUri, orientationColumn, null, null, null);
		int orientation = -1;
		if ((cur != null) && cur.moveToFirst()) {
			int i = cur.getColumnIndex(orientationColumn[0]);
			if (i >= 0) {
				orientation = cur.getInt(i);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return orientation;
	}

	public static Bitmap rotateBitmap(Bitmap bmOrg, float rotation) {
		// Create new matrix object
		Matrix matrix = new Matrix();

		// Setup rotation degree, it is in degrees
		matrix.postRotate(rotation);

		// Return rotated bitmap
		return Bitmap.createBitmap(bmOrg, 0, 0, bmOrg.getWidth(), bmOrg.getHeight(), matrix, true);
	}
	
	/**
	 * Stores the value in the default shared preferences under "resolution", the key that
	 * loadWearResolution reads.
	 */
	public static void saveWearResolution(Context context, int resolution) {
		SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor shared_pref_editor = shared_pref.edit();
		shared_pref_editor.putInt("resolution", resolution);
		shared_pref_editor.commit();
		shared_pref_editor.apply();
	}
	
	/**
	 * Returns 480 until saveWearResolution has stored a size.
	 */
	public static int loadWearResolution(Context context) {
		SharedPreferences shared_pref = PreferenceManager.getDefaultSharedPreferences(context);
		return shared_pref.getInt("resolution", 480);
	}
}
