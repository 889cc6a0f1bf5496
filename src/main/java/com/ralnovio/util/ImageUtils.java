package com.ralnovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks a picture from the gallery, finds its file and shows it. The request codes match the
 * calling screen's onActivityResult: 100 camera capture, 10 gallery pick before KitKat, 20 document
 * pick from KitKat on.
 */
public class ImageUtils {
	public static final int GALLERY_IMAGE_REQUEST_CODE = 10;
	public static final int GALLERY_KITKAT_IMAGE_REQUEST_CODE = 20;

	// Longest side of a previewed picture, in pixels.
	private static final int PREVIEW_SIZE = 512;

	private Context context;
	private Uri fileUri;

	public ImageUtils(Context context) {
		this.context = context;
	}

	public void galleryImage(Context context) {
		Intent intent;
		int requestCode;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			requestCode = GALLERY_IMAGE_REQUEST_CODE;
		} else {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			requestCode = GALLERY_KITKAT_IMAGE_REQUEST_CODE;
		}
		intent.setType("image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	// The file a camera capture is saved to, made once for this screen.
	public Uri getFileURI() {
		if (fileUri == null) {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			fileUri = Uri.fromFile(new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg"));
		}
		return fileUri;
	}

	// The file path of a gallery pick made before KitKat.
	public String getPath(Uri uri, Context context) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return getDataColumn(context, uri, null, null);
	}

	// The file path of a pick from KitKat on, where the media provider hands out document Uris.
	public String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
		}
		return getPath(uri, context);
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	// Shows the picture at path, scaled down and turned upright by its EXIF orientation.
	public void previewCapturedImage(ImageView imageView, Context context, String path, String photoFrom) {
		Log.v("ImageUtils", "Preview from " + photoFrom + ": " + path);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= PREVIEW_SIZE
				|| options.outHeight / (sampleSize * 2) >= PREVIEW_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		imageView.setImageBitmap(bitmap);
	}
}
