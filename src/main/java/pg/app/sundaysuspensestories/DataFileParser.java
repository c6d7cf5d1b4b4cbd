/*
 * Reads a JSON story catalogue, from a file or a string, into a data version, a base URL and a
 * list of ListItem entries. parseFile loads the file bytes into a string and hands it to
 * parseJsonString, which URL-decodes the text, parses it and fills the three fields. The getters
 * then return whatever the last parse stored. Callers should check the boolean result before
 * reading the getters, since a fresh parser gives -1, an empty string and null.
 */
package pg.app.sundaysuspensestories;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFileParser {

    /**
     * Stays -1 until a parse reads the version key, and keeps that value even if a later step of
     * the same parse fails.
     */
    private int                     mDataVersion;
    private String                  mBaseUrl;
    private ArrayList<ListItem>     mStoryData;

    public DataFileParser () {
        mDataVersion = -1;
        mBaseUrl = "";
        mStoryData = null;
    }


    /**
     * Reads the file with a single read sized by available() and decodes the bytes with the
     * platform default charset before parsing. Returns false for a null file or any exception, and
     * otherwise the result of parseJsonString.
     */
    public boolean parseFile (File argDataFileToParse) {
        String      strJson = null;
        boolean     bStatus = false;

        if (argDataFileToParse != null) {
            try {
                FileInputStream fIn = new FileInputStream (argDataFileToParse);
                byte[] byteData = new byte[fIn.available()];
                fIn.read(byteData);
                fIn.close();
                strJson = new String(byteData);
                bStatus = parseJsonString(strJson);

                Log.d("########", "DataFileParser() - mDataVersion = " + Integer.toString(mDataVersion) +
                        ", mBaseUrl = " + mBaseUrl + ", mStoryData.size() = " + mStoryData.size());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bStatus;
    }

    /**
     * Returns true only after every array entry has been converted; a missing key or wrong type
     * throws JSONException, which is printed and leaves false. Fields assigned before the failure
     * keep their new values, so a failed call can leave the version and base URL updated while
     * mStoryData still holds the earlier list or a partly filled new one.
     */
    public boolean parseJsonString (String argStrToParse) {
        JSONArray   storyData           = null;
        JSONObject  jsonObj             = null;
        boolean     bStatus             = false;

        if (argStrToParse != null) {
            try {
                // The whole text is URL-decoded before JSON parsing, so %22 becomes a quote and +
                // becomes a space, even inside string values. The IOException catch covers the
                // UnsupportedEncodingException that this call declares.
                jsonObj = new JSONObject(URLDecoder.decode(argStrToParse, "UTF-8"));
                mDataVersion = jsonObj.getInt(Constant.keyJsonVersionData);
                mBaseUrl = jsonObj.getString(Constant.keyJsonBaseUrl);
                storyData = jsonObj.getJSONArray(Constant.keyJsonData);
                // A new list is built on each read, replacing any earlier one rather than
                // appending to it.
                mStoryData = new ArrayList<ListItem>();

                for (int i = 0; i < storyData.length(); i++)
                    mStoryData.add(convertJsonObjToListItem(storyData.getJSONObject(i)));

                bStatus = true;

                Log.d("########", "DataFileParser.parseJsonString() - mDataVersion = " + Integer.toString(mDataVersion) +
                                                                ", mBaseUrl = " + mBaseUrl + ", mStoryData.size() = " + mStoryData.size());
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }



        return bStatus;
    }

    public int getDataVersion () { return mDataVersion; }

    public String getBaseUrl () { return mBaseUrl; }

    public ArrayList<ListItem> getData () { return mStoryData; }

    /**
     * All six keys are required; getInt and getString throw JSONException when a key is missing.
     * The item is always created as not downloaded.
     */
    private ListItem convertJsonObjToListItem (JSONObject obj) throws JSONException {

        Integer     storyId             = obj.getInt(Constant.keyJsonStoryIndex);
        String      storyName           = obj.getString(Constant.keyJsonStoryTitle);
        String      author              = obj.getString(Constant.keyJsonStoryAuthor);
        String      storyFile           = obj.getString(Constant.keyJsonStoryFile);
        Integer     storySizeKB         = obj.getInt(Constant.keyJsonStorySizeKB);
        Integer     storyDurationSec    = obj.getInt(Constant.keyJsonStoryDurationSec);

        return (new ListItem(storyId, storyName, author, storyFile, storySizeKB, storyDurationSec, false));
    }

}
