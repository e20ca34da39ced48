/*
 * Shows a grid of image files from a list of Model_image, each cell a thumbnail plus a check icon
 * for multi-selection. Selection lives in the isChice array, indexed by position, and is copied
 * into each model's check flag whenever a cell is drawn or toggled by chiceState. getView reuses
 * cells through a GetView holder, tags the image view with its position and starts a getImageTask.
 * That task shows a placeholder and loads a 100x100 thumbnail on a background thread through a
 * path-keyed cache of soft references. It then draws the thumbnail only if the cell still shows
 * that position.
 */
package cn.fenvaza.dudu.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.model.Model_image;
import cn.fenvaza.ldd.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PictureGridAdapter extends BaseAdapter {
    ArrayList<Model_image> array_picture;
    /**
     * Holds one flag per position. It is sized once from the list in the constructor, so positions
     * added to the list later have no entry. Every flag starts unselected.
     */
    public boolean[] isChice;
    private Context context;


    /**
     * Keyed by file path. Soft references let the garbage collector free thumbnails under memory
     * pressure; after that, get returns null and the image is decoded again.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;

    public PictureGridAdapter(
            ArrayList<Model_image> array_picture, Context context) {
        this.array_picture = array_picture;
        // The list must be non-null here, even though getCount accepts a null list.
        isChice = new boolean[array_picture.size()];
        for (int i = 0; i < array_picture.size(); i++) {
            isChice[i] = false;
        }
        this.context = context;
        imageCache = new HashMap<String, SoftReference<Bitmap>>();

    }
    @Override
    public int getCount() {
        return array_picture == null ? 0 : array_picture.size();
    }

    @Override
    public Object getItem(int post) {
        return array_picture.get(post);
    }

    @Override
    public long getItemId(int post) {
        return post;
    }

    @Override
    public View getView(final int post, View view, ViewGroup p) {
        GetView holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_picture,
                    null);
            holder=new GetView();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_item);
            holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        }
        else
        {holder=(GetView) view.getTag();}

        // The position tag is what getImageTask compares against when it finishes, since by then
        // the cell may show another position.
        holder.imageView.setTag(post);
        new getImageTask(post,holder.iv_check,holder.imageView).execute();

        return (view);
    }

    /**
     * Does the same cache-then-decode lookup as getImageTask's background step, but on the calling
     * thread. It also applies the check state to iv_check and the model.
     */
    private Bitmap getViewBitmap(int post,ImageView iv_check){
        Bitmap ret = null;
        if (imageCache.containsKey(array_picture.get(post).path)) {
            SoftReference<Bitmap> softReference = imageCache
                    .get(array_picture.get(post).path);
            ret = softReference.get();
        }
        if (ret == null) {
            ret = getImageThumbnail(array_picture.get(post).path, 100, 100);
            imageCache.put(array_picture.get(post).path,
                    new SoftReference<Bitmap>(ret));
        }
        if (isChice[post]) {
            iv_check.setVisibility(View.VISIBLE);
            array_picture.get(post).check = true;
        } else {
            iv_check.setVisibility(View.INVISIBLE);
            array_picture.get(post).check = false;
        }
        return ret;
    }
    private LayerDrawable getView(int post) {
        LayerDrawable layerDrawable;
        Bitmap itemBitmap = getImageThumbnail(
                array_picture.get(post).path, 100, 100);
        Bitmap checkBitmap = null;

        if (isChice[post]) {
            checkBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.img_pitch_on);
        }
        if (checkBitmap != null) {
            Drawable[] array = new Drawable[2];
            array[0] = new BitmapDrawable(itemBitmap);
            layerDrawable = new LayerDrawable(array);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        } else {
            Drawable[] array = new Drawable[1];
            array[0] = new BitmapDrawable(itemBitmap);
            layerDrawable = new LayerDrawable(array);
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        }
        return layerDrawable;
    }
    /**
     * Flips the selection of one position, then updates the check icon in the given cell view and
     * the model's check flag. The view must contain R.id.iv_check. It does not call
     * notifyDataSetChanged.
     */
    public void chiceState(int post, View view) {
        isChice[post] = !isChice[post];
        ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
        if (isChice[post]) {
            iv_check.setVisibility(View.VISIBLE);
            array_picture.get(post).check=true;
        } else {
            iv_check.setVisibility(View.INVISIBLE);
            array_picture.get(post).check=false;
        }
    }
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions without decoding pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        // Takes the smaller ratio so that neither side is scaled below the target. For example,
        // 4000x3000 with a 100x100 target gives ratios 40 and 30, and 30 is used.
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // An image smaller than the target on either side gives a ratio of 0 (80 pixels wide gives
        // 80/100 = 0), so it is decoded at full size.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Scales and center-crops to exactly width x height. OPTIONS_RECYCLE_INPUT recycles the
        // intermediate bitmap when a new one is produced.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
    /**
     * This holder is stored in each cell's tag so that a recycled cell skips findViewById.
     */
    static class GetView {
        ImageView imageView;
        ImageView iv_check;
    }



    public class getImageTask extends AsyncTask<ImageView, Bitmap, Bitmap> {

        private int post;
        private ImageView iv_check;
        private ImageView imageView;

        public getImageTask(int post,ImageView iv_check,ImageView imageView){
            this.post = post;
            this.iv_check = iv_check;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The placeholder and hidden check icon cover the time until the thumbnail arrives, so
            // a recycled cell stops showing the previous position's picture.
            imageView.setImageResource(R.drawable.actionsheet_middle_pressed);
            iv_check.setVisibility(View.INVISIBLE);
        }
        @Override
        protected Bitmap doInBackground(ImageView... params) {
            Bitmap ret = null;
            if (imageCache.containsKey(array_picture.get(post).path)) {
                SoftReference<Bitmap> softReference = imageCache
                        .get(array_picture.get(post).path);
                ret = softReference.get();
            }
            if (ret == null) {

                ret = getImageThumbnail(array_picture.get(post).path, 100, 100);
                imageCache.put(array_picture.get(post).path,
                        new SoftReference<Bitmap>(ret));
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // only apply the result if the view has not been recycled for another position
            if(result!=null&&Integer.parseInt(imageView.getTag().toString())==post){
                // The check icon is restored from isChice here because onPreExecute hid it.
                if (isChice[post]) {
                    iv_check.setVisibility(View.VISIBLE);
                    array_picture.get(post).check = true;
                } else {
                    iv_check.setVisibility(View.INVISIBLE);
                    array_picture.get(post).check = false;
                }
                imageView.setImageBitmap(result);
            }
        }
    }

}
