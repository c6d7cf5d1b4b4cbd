/*
 * Backs a story list with two lists of ListItem: the full set given to updateData, and the
 * displayed subset that filtering and sorting rearrange. Each displayed row shows id, title,
 * author, size in MB, duration and a downloaded marker. filterData rebuilds the displayed list
 * from the full set by case-insensitive substring match on title or author, and records the match
 * range so getView can color it red. sortToggle reorders the displayed list in place and flips
 * direction when the same column is chosen twice. Download flags come from disk through
 * refreshDownloadStatus, and each change ends with notifyDataSetChanged. The context must be an
 * Activity, because getView casts it to get the inflater.
 */
package pg.app.sundaysuspensestories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import pg.app.commonlib.FileManager;

public class CustomListAdapter extends BaseAdapter {
    private Context mContext;
    private int mLayoutResourceId;
    /**
     * The last sorted column, compared with the next request to decide whether to flip direction
     * or start again ascending.
     */
    private SortDataBy mCurrentDataSortedBy = SortDataBy.NONE;
    private boolean mCurrentDataSortedAscending = true;
    /**
     * Prefix for getStoryUrl; it stays empty until updateData sets it.
     */
    private String mBaseUrl = null;
        
    private ArrayList <ListItem> mDataDisplayed = null;
    /**
     * Holds the full set. filterData always rebuilds the display from it, and sorting touches only
     * mDataDisplayed, so this list keeps the order updateData gave.
     */
    private ArrayList <ListItem> mDataOriginal = null;
    
        
    public enum SortDataBy
    {
    	NONE,
    	ID,
    	STORY,
    	AUTHOR,
    	DOWNLOAD,
    	FILE_SIZE,
    	STORY_DURATION
    }
    
    public CustomListAdapter(Context argContext, int argLayoutResourceId) 
  	{
        mContext = argContext;
        mLayoutResourceId = argLayoutResourceId;
        mBaseUrl = "";
        mDataDisplayed = new ArrayList <ListItem>();
        mDataOriginal = new ArrayList <ListItem>();
    }

    public void updateData(ArrayList <ListItem> argData, String argBaseUrl)
    {
    	mBaseUrl = argBaseUrl;
    	// Both lists receive the same item objects, so a flag set on one is seen through the other
    	// until filterData replaces the displayed items with copies.
    	mDataOriginal.clear();
    	mDataOriginal.addAll(argData);
    	mDataDisplayed.clear();
    	mDataDisplayed.addAll(argData);
    	// Also notifies the list view, so no separate notify call is needed here.
    	refreshDownloadStatus();
    }
    
    @Override
    public int getCount() 
    {        
        return mDataDisplayed.size();
    }
    
    @Override
    public long getItemId(int position) 
    {        
        return position;
    }
    
    @Override
    public View getView(int argPosition, View argConvertView, ViewGroup argParent)  
    {
        View rowView= argConvertView;
                  
        if(rowView == null)
        {
        	LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        	// With a null root the attach flag has no effect, and the inflated row itself is
        	// returned.
        	rowView = inflater.inflate(mLayoutResourceId, null, true);
        }        
        // No holder is cached, so the child views are looked up on every call, including for
        // recycled rows.
        TextView txtStoryId = (TextView) rowView.findViewById(R.id.txtStoryId);
        TextView txtStory = (TextView) rowView.findViewById(R.id.tvStory);
        TextView txtAuthor = (TextView) rowView.findViewById(R.id.tvAuthor);
        ImageView imgDownloaded = (ImageView) rowView.findViewById(R.id.ivDownloaded);
        TextView txtStoryDuration = (TextView) rowView.findViewById(R.id.tvAudioDuration);
        TextView txtFileSize = (TextView) rowView.findViewById(R.id.tvFileSize);
        		
        ListItem currentItem = mDataDisplayed.get(argPosition);
        txtStoryId.setText(String.valueOf(currentItem.mId));
        // The SPANNABLE buffer type lets the casts to Spannable below succeed, so highlight spans
        // can be attached to the shown text.
        txtStory.setText(currentItem.mStoryName, TextView.BufferType.SPANNABLE);
        txtAuthor.setText(currentItem.mAuthor, TextView.BufferType.SPANNABLE);
        // Kilobytes are divided by 1024 in float, so 1536 KB shows as "1.50 MB". The format uses
        // the default locale, so the decimal separator can vary.
        Float fileSizeMB = (float)currentItem.mFileSizeKB.intValue() / 1024;
        txtFileSize.setText(String.format("%.2f", fileSizeMB) + " MB"); 
        
        // Example: 3725 s gives ss = 5 and mm = 62, then hh = 1 and mm = 2, shown as "1:02:05".
        // Under an hour, 125 s shows as "2:05" with unpadded minutes.
        Integer totSec = currentItem.mAudioDurationSec;        
        Integer ss = totSec % 60;
        Integer mm = totSec / 60;
        Integer hh = mm / 60;
        mm = mm % 60;         
        txtStoryDuration.setText((hh > 0 ? String.format("%d:", hh) : "") + (hh > 0 ? String.format("%02d:", mm) : String.format("%d:", mm)) + String.format("%02d", ss));

        // The start index and length were computed on the lowercased title in filterData and are
        // applied here to the original text.
        if(true == currentItem.mSearchStoryMatches)
        {        	
        	Spannable s = (Spannable)txtStory.getText();
        	s.setSpan(new ForegroundColorSpan(Color.RED), currentItem.mSearchStoryMatchesStartIndex, (currentItem.mSearchStoryMatchesStartIndex + currentItem.mSearchStoryMatchesLength), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        if(true == currentItem.mSearchAuthorMatches)
        {           
        	Spannable s = (Spannable)txtAuthor.getText();
        	s.setSpan(new ForegroundColorSpan(Color.RED), currentItem.mSearchAuthorMatchesStartIndex, (currentItem.mSearchAuthorMatchesStartIndex + currentItem.mSearchAuthorMatchesLength), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        if(currentItem.mDownloaded)
        {
            imgDownloaded.setVisibility(View.VISIBLE);	
        }
        else
        {
        	// INVISIBLE rather than GONE keeps the icon's space in the row layout.
        	imgDownloaded.setVisibility(View.INVISIBLE);
        }
        
        return rowView;            
    }    
    
    public String getStoryUrl(int argPosition)
    {
    	// The position refers to the displayed list, so it matches the row as shown after sorting
    	// or filtering. Base "B/" and file "s1" give "B/s1.mp3".
    	return mBaseUrl + mDataDisplayed.get(argPosition).mAudioFile + ".mp3";
    }
    
    @Override
    public ListItem getItem(int position)
    {
    	return mDataDisplayed.get(position);
    }
    
    /**
     * Runs on the caller's thread and checks the disk once per item.
     */
    public void refreshDownloadStatus()
    {
    	ListItem tmpListItem;
    	
    	// Both lists are checked because after a non-empty filter the displayed items are copies
    	// separate from the originals. Each check looks for the audio file name plus ".mp3" under
    	// Downloads.
    	for (int i = 0; i < mDataDisplayed.size(); i++)
    	{
    		tmpListItem = mDataDisplayed.get(i);
    		tmpListItem.mDownloaded = FileManager.IsFileDownloaded(tmpListItem.mAudioFile + ".mp3");
        }  
    	for (int i = 0; i < mDataOriginal.size(); i++)
    	{
    			tmpListItem = mDataOriginal.get(i);
    			tmpListItem.mDownloaded = FileManager.IsFileDownloaded(tmpListItem.mAudioFile + ".mp3");
        }  
    	this.notifyDataSetChanged();
    }
    
    public boolean sortToggle(SortDataBy argSortBy) //Column clicked
    {    	
    	/*
    	 * Check if on current column sort is same as previous else set it to be ascending
    	 */
    	if(mCurrentDataSortedBy == argSortBy)
    	{
    		// Choosing the same column again flips the direction; any other column starts
    		// ascending.
    		mCurrentDataSortedAscending = mCurrentDataSortedAscending ? false : true;
    	}
    	else
    	{
    		mCurrentDataSortedAscending = true;
    	}    	
		if (argSortBy == SortDataBy.ID) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					// In ascending mode this compares o2 with o1, so the first click on ID puts
					// the highest id first.
					return mCurrentDataSortedAscending ? o2.mId.compareTo(o1.mId) : o1.mId.compareTo(o2.mId);
				}
			});
		}
		else if (argSortBy == SortDataBy.AUTHOR) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					int iCompareResult;
					if (mCurrentDataSortedAscending)
					{
						// Ties on author fall back to title, and descending mode reverses both
						// keys. String.compareTo is case-sensitive, so uppercase letters sort
						// before lowercase.
						iCompareResult = o1.mAuthor.compareTo(o2.mAuthor);
						if (iCompareResult == 0)
						{
							iCompareResult = o1.mStoryName.compareTo(o2.mStoryName);
						}
					}
					else
					{
						iCompareResult = o2.mAuthor.compareTo(o1.mAuthor);
						if (iCompareResult == 0)
						{
							iCompareResult = o2.mStoryName.compareTo(o1.mStoryName);
						}
					}
					return iCompareResult;
				}
			});
		}
		else if (argSortBy == SortDataBy.STORY) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					int iCompareResult;
					if (mCurrentDataSortedAscending)
					{
						iCompareResult = o1.mStoryName.compareTo(o2.mStoryName);
						if (iCompareResult == 0)
						{
							iCompareResult = o1.mAuthor.compareTo(o2.mAuthor);
						}
					}
					else
					{
						iCompareResult = o2.mStoryName.compareTo(o1.mStoryName);
						if (iCompareResult == 0)
						{
							iCompareResult = o2.mAuthor.compareTo(o1.mAuthor);
						}
					}
					return iCompareResult;
				}
			});
		}		
		else if (argSortBy == SortDataBy.DOWNLOAD) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					// compareBoolean ranks true above false, and with the arguments swapped in
					// ascending mode, downloaded items come first.
					return mCurrentDataSortedAscending ? compareBoolean(o2.mDownloaded, o1.mDownloaded) : compareBoolean(o1.mDownloaded, o2.mDownloaded);
				}
			});
		}
		else if (argSortBy == SortDataBy.FILE_SIZE) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					// Ascending here puts the smallest value first, as it does for duration below.
					return mCurrentDataSortedAscending ? o1.mFileSizeKB.compareTo(o2.mFileSizeKB) : o2.mFileSizeKB.compareTo(o1.mFileSizeKB);
				}
			});
		}
		else if (argSortBy == SortDataBy.STORY_DURATION) 
		{
			Collections.sort(mDataDisplayed, new Comparator<ListItem>()
			{
				@Override
				public int compare(ListItem o1,	ListItem o2)
				{
					return mCurrentDataSortedAscending ? o1.mAudioDurationSec.compareTo(o2.mAudioDurationSec) : o2.mAudioDurationSec.compareTo(o1.mAudioDurationSec);
				}
			});
		}

		// Recorded after sorting so the next request for the same column flips direction. A NONE
		// request sorts nothing but still updates the direction and this field.
		mCurrentDataSortedBy = argSortBy;
		this.notifyDataSetChanged();
    	// Returns the direction just applied.
    	return mCurrentDataSortedAscending;
    }
    
    private int compareBoolean(boolean b1, boolean b2)
    {
        // Example: (true, false) gives 1, (false, true) gives -1, and equal values give 0.
        return (b1 && !b2) ? 1 : (!b1 && b2) ? -1 : 0;
    }
    
    public int filterData(String argFilterString)
    {
        // A null filter throws NullPointerException here, before the displayed list is cleared.
        // Lowercasing with the default locale matches the lowercasing of titles and authors below.
        String s = argFilterString.toLowerCase(Locale.getDefault());
        int filteredResultCount = 0;

    	mDataDisplayed.clear();
        // An empty filter restores the original items in their original order, so any earlier sort
        // of the display is lost. mCurrentDataSortedBy still holds the last column, so the next
        // toggle on that column flips direction.
        if (s.length() == 0) 
        {
        	mDataDisplayed.addAll(mDataOriginal);
        } 
        else 
        {
            for (ListItem liOrig : mDataOriginal) 
            {
            	boolean bRecordMatched = false;
            	
            	// copy current item to new one to preserve original search matched status
            	ListItem li = new ListItem(liOrig);
            	
                // indexOf finds only the first occurrence, so only that one is highlighted. For
                // example, filter "an" on "Banana" marks start 1, length 2.
                if (li.mStoryName.toLowerCase(Locale.getDefault()).contains(s)) 
                {
                    li.mSearchStoryMatches = true;
                    li.mSearchStoryMatchesStartIndex = li.mStoryName.toLowerCase(Locale.getDefault()).indexOf(s);
                    li.mSearchStoryMatchesLength = s.length();
                    bRecordMatched = true;                    
                }
                else
                {
                	li.mSearchStoryMatches = false;
                }
                
                if (li.mAuthor.toLowerCase(Locale.getDefault()).contains(s)) 
                {
                	li.mSearchAuthorMatches = true;
                	li.mSearchAuthorMatchesStartIndex = li.mAuthor.toLowerCase(Locale.getDefault()).indexOf(s);
                	li.mSearchAuthorMatchesLength = s.length();
                	bRecordMatched = true;
                }
                else
                {
                	li.mSearchAuthorMatches = false;
                }
                
                // Only matches in this loop are counted, so an empty filter shows every item yet
                // returns 0.
                if(bRecordMatched)
                {
                   mDataDisplayed.add(li);
                   filteredResultCount++;
                }
            }
        }
        this.notifyDataSetChanged();
        return filteredResultCount;
    }
    
    
}
