/*
 * Builds a list of image, title and URL items from three parallel resource arrays and binds each
 * item to a grid cell. getData reads app_icons, app_names and app_play_store_urls at the same
 * index and decodes each icon into a Bitmap. The returned list is passed to the adapter
 * constructor, and getView inflates or reuses a cell and fills its text and image from the item at
 * that position. The context given to the adapter must be an Activity, because getView casts it to
 * get the layout inflater.
 */
package pg.app.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialogAppExitGridViewAdapter extends ArrayAdapter 
{
    private int mLayoutResourceId;
    private Context mContext;
    private ArrayList mData = new ArrayList();

    public DialogAppExitGridViewAdapter(Context argContext, int argLayoutResourceId, ArrayList<ImageItem> argData) 
  	{
        super(argContext, argLayoutResourceId, argData);
        mLayoutResourceId = argLayoutResourceId;
        mContext = argContext;
        // mData holds the caller's list, and getView indexes it by the position the grid asks for.
        mData = argData;
    }

    @Override
    public View getView(int argPosition, View argConvertView, ViewGroup argParent)
    {
        View row = argConvertView;
        ViewHolder holder = null;

        // A null convert view means no recycled cell is available, so a new one is inflated. Its
        // two child views are looked up once and stored as the tag, and reused cells read them
        // back from the tag instead of searching the view tree again.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            // With attachToRoot false the parent only supplies layout parameters; the grid adds
            // the returned row itself.
            row = inflater.inflate(mLayoutResourceId, argParent, false);
            holder = new ViewHolder();
            holder.mImageTitle = (TextView)row.findViewById(R.id.text);
            holder.mImage = (ImageView)row.findViewById(R.id.image);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        ImageItem item = (ImageItem)mData.get(argPosition);
        holder.mImageTitle.setText(item.getTitle());
        holder.mImage.setImageBitmap(item.getImage());
        return row;
    }

    /**
     * Caches the title and image views of one cell so they are looked up only when the cell is
     * first created.
     */
    private static class ViewHolder
    {
        TextView mImageTitle;
        ImageView mImage;
    }
    
    public static class ImageItem
    {
        private Bitmap image;
        private String title;
        private String playStoreUrl;

        public ImageItem(Bitmap image, String title, String argUrl) 
        {
            super();
            this.image = image;
            this.title = title;
            this.playStoreUrl = argUrl;
        }

        public Bitmap getImage() 
        {
            return image;
        }

        public void setImage(Bitmap image) 
        {
            this.image = image;
        }

        public String getTitle() 
        {
            return title;
        }

        public void setTitle(String title) 
        {
            this.title = title;
        }
        
        public String getUrl()
        {
        	return playStoreUrl;
        }
    }
    
    public static ArrayList<ImageItem> getData(Activity argParent)
    {         
        ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        Bitmap bitmap;

        TypedArray imgs = argParent.getResources().obtainTypedArray(R.array.app_icons);        
        String[] appNames = argParent.getResources().getStringArray(R.array.app_names);
        String[] appPlayStoreUrls = argParent.getResources().getStringArray(R.array.app_play_store_urls);
        
        // The loop count comes from the icon array, so the name and URL arrays need at least as
        // many entries. For example, 5 icons and 4 names throw ArrayIndexOutOfBoundsException at i
        // = 4.
        for (int i = 0; i < imgs.length(); i++) 
        {
            // getResourceId returns the default -1 when the entry at i is not a resource
            // reference.
            bitmap = BitmapFactory.decodeResource(argParent.getResources(), imgs.getResourceId(i, -1));
            imageItems.add(new ImageItem(bitmap, appNames[i], appPlayStoreUrls[i]));
        }
        // Releases the TypedArray once every id has been read; it must not be used after this
        // call.
        imgs.recycle();

        return imageItems; 
    }
}
