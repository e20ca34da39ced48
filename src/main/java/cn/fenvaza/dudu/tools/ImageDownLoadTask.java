/*
 * Background task that fetches one bitmap by URL and shows it in an ImageView. The image comes
 * from a private app file named after the URL if one exists; otherwise it is downloaded at half
 * width and height and saved as JPEG under that name. The ImageView must be the first argument to
 * execute. On the UI thread the view gets the bitmap, cropped round when isRound is set, and the
 * URL as its tag.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoadTask extends  AsyncTask<Object, Object, Object> {

	Bitmap bmp;
	Context context;
	private String iconurl;
	private ImageView imageView;
	/**
	 * Chosen at construction; decides whether onPostExecute crops the bitmap before showing it.
	 */
	boolean isRound = false;
	String _imageName = "";

	public ImageDownLoadTask(String url,Context context,boolean isRound) {
		this.iconurl = url;
		this.context = context;
		this.isRound = isRound;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		
		// A null result (empty URL, failed decode or I/O error) leaves the view's image and tag
		// unchanged.
		if(result != null && imageView != null){			
			imageView.setTag(iconurl);
			if(isRound)
				imageView.setImageBitmap(ImageTools.getRoundBitmap(context, (Bitmap)result));
			else
				imageView.setImageBitmap((Bitmap)result);
		}
		// Releases the view after one use so the finished task does not keep it alive.
		imageView = null;
	}
	
	//后台子线程下载图片
	@Override
	protected Object doInBackground(Object... views) {
		
		bmp = getImageFormNetwork(context, iconurl);
			 
		// Fails with ClassCastException or ArrayIndexOutOfBoundsException if execute was not given
		// an ImageView first.
		imageView = (ImageView) views[0];
		
		return bmp;
	}
	
	public Bitmap getImageFormNetwork(Context context,String imageUrl){
		
		if(imageUrl == null || imageUrl.equals(""))
			return null;
		
		Bitmap _bmp = null;
		
		_imageName = Tools.getFileNameFromUrl(imageUrl);	
		
		// Linear, case-insensitive scan of the app's private files for a cached copy.
		String[] _privateFileList = context.fileList();
		int _count = _privateFileList.length;
		for (int i=0;i<_count;i++) 
		{
			if(_privateFileList[i].equalsIgnoreCase(_imageName))
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				_bmp = BitmapFactory.decodeFile(context.getFilesDir() + "/" + _imageName, opt);   // 解码
				break;
			}
		}
		
		if(_bmp == null)
		{
			try {
				URL url = new URL(imageUrl);
				URLConnection conn = url.openConnection();
				// 90000 ms is 90 seconds each for connecting and for reading.
				conn.setConnectTimeout(90000);
				conn.setReadTimeout(90000);
				conn.connect();
				InputStream ism = conn.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				// For example, a 1000x800 image decodes to 500x400, a quarter of the pixel memory.
				options.inSampleSize = 2; // 宽高缩小为原来的二分之一
				_bmp = BitmapFactory.decodeStream(ism,null,options);

				if (ism != null) {
					try {
						ism.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The cached file holds the already halved bitmap, so later cache hits return that
				// smaller size without halving again.
				if (_bmp != null) {
					 FileOutputStream output = context.openFileOutput(_imageName, Context.MODE_PRIVATE);
                     // JPEG has no alpha channel, so transparent areas are not kept in the cached
                     // file.
                     _bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                     output.flush();
                     output.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return _bmp;
	}

}
