/*
 * Parses a small JSON info text, after URL-decoding it, into a data version and an app version,
 * both -1 until a parse succeeds. parseJsonString must run before the getters return real values,
 * and it returns false on any failure.
 */
package pg.app.sundaysuspensestories;

import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DataInfoFileParser {

    private int     mDataVersion;
    private int     mAppVersion;

    public DataInfoFileParser () {
        mDataVersion = -1;
        mAppVersion = -1;
    }


    public boolean parseJsonString (String argJsonStrToParse) {
        JSONObject  jsonObj = null;
        boolean     bStatus = false;


        try {
            jsonObj = new JSONObject(URLDecoder.decode(argJsonStrToParse, "UTF-8"));
            mDataVersion = jsonObj.getInt(Constant.keyJsonVersionData);
            // Read after the data version, so a missing app key leaves mDataVersion updated,
            // mAppVersion unchanged and the result false.
            mAppVersion = jsonObj.getInt(Constant.keyJsonVersionApp);
            bStatus = true;

            Log.d("########", "DataInfoFileParser.parseJsonString() - mDataVersion = " + Integer.toString(mDataVersion) +
                                ", mAppVersion = " + Integer.toString(mAppVersion));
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

        return bStatus;
    }

    public int getDataVersion () { return mDataVersion; }

    public int getAppVersion () { return mAppVersion; }
}
