/*
 * Loads images by URL through the same private-file cache as ImageDownLoadTask, reports background
 * downloads through a delegate, and crops bitmaps to a circle. getImage returns a cached bitmap at
 * once; on a miss it returns null and calls getImageFormNetwork, which scans the cache again and,
 * if it still misses, downloads on a new thread, saves a JPEG and then calls the delegate.
 * setDelegate must come first, because any path that reaches a delegate callback calls it without
 * a null check. The success callback passes no bitmap, so the image has to be read from the cache
 * again, for example with getImage.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageTools {
	
    ImageToolsDelegate delegate;
    /**
     * Returns this so calls can chain, as in new ImageTools().setDelegate(d).getImage(context,
     * url).
     */
    public ImageTools setDelegate(ImageToolsDelegate delegate){
		this.delegate = delegate;
		return this;
	}
    
	public Bitmap getImage(Context context,String imageUrl){
		
		if(context == null || imageUrl == null)
			return null;
		
		Bitmap _bmp = null;
		
		String _imageName = Tools.getFileNameFromUrl(imageUrl);	
		
		String[] _privateFileList = context.fileList();
		int _count = _privateFileList.length;
		for (int i=0;i<_count;i++) 
		{
			if(_privateFileList[i].equalsIgnoreCase(_imageName))
			{
				InputStream _is = null;
				try {
					// If opening fails, _is stays null, decodeStream returns null, and the method
					// falls through to the network path.
					_is = context.openFileInput(_imageName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				_bmp = BitmapFactory.decodeStream(_is);
				if(_is != null){
					try {
						_is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
		// The download's result is not returned here; it arrives later only through the delegate.
		if(_bmp == null)
			getImageFormNetwork(context, imageUrl);

		return _bmp;
	}
	
	public void getImageFormNetwork(final Context context, final String _imageUrl){
		
		if(_imageUrl == null)
			return ;
		
		Bitmap _bmp = null;
		
		String _imageName = Tools.getFileNameFromUrl(_imageUrl);
		
		String[] _privateFileList = context.fileList();
		int _count = _privateFileList.length;
		for (int i=0;i<_count;i++) 
		{
			if(_privateFileList[i].equalsIgnoreCase(_imageName))
			{
				InputStream _is = null;
				try {
					_is = context.openFileInput(_imageName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				_bmp = BitmapFactory.decodeStream(_is);
				if(_is != null){
					try {
						_is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
		
		// On a cache hit success is reported at once on the caller's thread, before this method
		// returns.
		if(_bmp != null){	
			delegate.downloadImageSuccess();
			return ;
		}
				
		// Each call starts its own thread, so two calls for the same uncached URL download it
		// twice.
		new Thread(){	
			public void run() {
				HttpGet _httpRequest = new HttpGet(_imageUrl);
				HttpClient _httpClient = new DefaultHttpClient();
				MyLog.e("DEV",_imageUrl);
				try {
					HttpResponse _httpResponse = _httpClient.execute(_httpRequest);			
					// Any status other than 200 is reported as a failure.
					if (_httpResponse.getStatusLine().getStatusCode() == 200){						
						  HttpEntity _httpEntity = _httpResponse.getEntity();
						  InputStream _is = _httpEntity.getContent();						  
						  Bitmap _bmp = BitmapFactory.decodeStream(_is);
						  if(_is != null){
							  _is.close();
						  }
						  // A body that does not decode as an image is reported as a failure and
						  // nothing is written.
						  if(_bmp == null){
							  delegate.downlaodImageFailed();
							  return;
						  }
						  
						  String _imageName = Tools.getFileNameFromUrl(_imageUrl);
						  
						  // MODE_PRIVATE replaces any existing file of the same name.
						  OutputStream _os = context.openFileOutput(_imageName, Context.MODE_PRIVATE);
						  _bmp.compress(Bitmap.CompressFormat.JPEG, 100, _os);
						  _os.flush();
						  _os.close();							
						  // Runs on this worker thread, as do all failure callbacks, so the
						  // delegate must post UI changes to the main thread.
						  delegate.downloadImageSuccess();
					} else {
						delegate.downlaodImageFailed();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					delegate.downlaodImageFailed();
				} catch (IOException e) {
					e.printStackTrace();
					delegate.downlaodImageFailed();
				} finally {
					// Runs on every path, including the early return after a failed decode.
					_httpClient.getConnectionManager().shutdown();
				}
			};
		}.start();

	}
		
	// 圆形图片
	public static Bitmap getRoundBitmap(Context context,Bitmap srcBmp)
	{
		Bitmap bgBitmap = null;
		// r is the shorter side; for a 200x120 source r = 120 and the output is 120x120.
		int r = srcBmp.getWidth();
		if (srcBmp.getWidth() > srcBmp.getHeight()) {
			r = srcBmp.getHeight();
		}
		Paint mPaint = null;
		bgBitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bgBitmap);
		mPaint = new Paint();
		Rect mRect = new Rect(0, 0, r, r);
		RectF mRectF = new RectF(mRect);
		mPaint.setAntiAlias(true);
		// For a square source both radii are r/2, which turns the rounded rectangle into a full
		// circle.
		mCanvas.drawRoundRect(mRectF, srcBmp.getWidth()/2, srcBmp.getHeight()/2, mPaint);//半径为图片高度的一半就变成圆形了
		// SRC_IN keeps bitmap pixels only where the circle was already drawn and leaves the rest
		// transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rect is the top-left r×r area, so a 200x120 source uses columns 0 to 119 and
		// is not centred.
		mCanvas.drawBitmap(srcBmp, mRect, mRectF, mPaint);
		return bgBitmap;
	}
		
	/**
	 * Callbacks from getImageFormNetwork; neither one carries the bitmap.
	 */
	public interface ImageToolsDelegate{
		public void downloadImageSuccess();
		public void downlaodImageFailed();
	}
}
