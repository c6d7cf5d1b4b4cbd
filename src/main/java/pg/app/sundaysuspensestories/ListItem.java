/*
 * Holds one story's catalogue entry together with the highlight state of a search over its title
 * and author. The main constructor takes the parsed catalogue values and clears the search state.
 * The copy constructor duplicates every field, so later changes to the copy's flags and indexes
 * leave the original unchanged.
 */
package pg.app.sundaysuspensestories;

public class ListItem {

    public Integer  mId;
    public String   mStoryName;
    public String   mAuthor;
    public String   mAudioFile;
    public boolean  mDownloaded;
    public Integer  mFileSizeKB;
    public Integer  mAudioDurationSec;
    public boolean  mSearchStoryMatches;
    public int      mSearchStoryMatchesStartIndex;
    public int      mSearchStoryMatchesLength;
    public boolean  mSearchAuthorMatches;
    public int      mSearchAuthorMatchesStartIndex;
    public int      mSearchAuthorMatchesLength;

    /**
     * Stores argMp3Name as mAudioFile and argFileDownloaded as mDownloaded; the parameter order
     * differs from the field order. The six search fields always start as false or 0, so a fresh
     * item shows no match.
     */
    public ListItem(Integer argId, String argStoryName, String argAuthor, String argMp3Name, Integer argFileSizeKB, Integer argAudioDurationSec, boolean argFileDownloaded) {
        mId = argId;
        mStoryName = argStoryName;
        mAuthor = argAuthor;
        mAudioFile = argMp3Name;
        mDownloaded = argFileDownloaded;
        mFileSizeKB = argFileSizeKB;
        mAudioDurationSec = argAudioDurationSec;
        mSearchStoryMatches = false;
        mSearchStoryMatchesStartIndex = 0;
        mSearchStoryMatchesLength = 0;
        mSearchAuthorMatches = false;
        mSearchAuthorMatchesStartIndex = 0;
        mSearchAuthorMatchesLength = 0;
    }

    /**
     * Copies field by field, so the Integer and String references are shared between the two
     * items. Both types are immutable, so neither item can change the other through them, while
     * the boolean and int fields become independent.
     */
    public ListItem(ListItem argListItem) {
        mId = argListItem.mId;
        mStoryName = argListItem.mStoryName;
        mAuthor = argListItem.mAuthor;
        mAudioFile = argListItem.mAudioFile;
        mFileSizeKB = argListItem.mFileSizeKB;
        mAudioDurationSec = argListItem.mAudioDurationSec;
        mDownloaded = argListItem.mDownloaded;
        mSearchStoryMatches = argListItem.mSearchStoryMatches;
        mSearchStoryMatchesStartIndex = argListItem.mSearchStoryMatchesStartIndex;
        mSearchStoryMatchesLength = argListItem.mSearchStoryMatchesLength;
        mSearchAuthorMatches = argListItem.mSearchAuthorMatches;
        mSearchAuthorMatchesStartIndex = argListItem.mSearchAuthorMatchesStartIndex;
        mSearchAuthorMatchesLength = argListItem.mSearchAuthorMatchesLength;
    }
}
