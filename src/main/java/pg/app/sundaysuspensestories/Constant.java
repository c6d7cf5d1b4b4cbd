package pg.app.sundaysuspensestories;

public class Constant
{		
	/**
	 * JSON keys in the story data; the single-letter story keys must match the server files.
	 */
	public static final String keyJsonData 				= "data";
	public static final String keyJsonStoryIndex 		= "I";
	public static final String keyJsonStoryTitle 		= "S";
	public static final String keyJsonStoryAuthor 		= "A";
	public static final String keyJsonStoryFile 		= "F";
	public static final String keyJsonStorySizeKB 		= "SZ";
	public static final String keyJsonStoryDurationSec 	= "D";
	public static final String keyJsonVersionApp 		= "version_app";
	public static final String keyJsonVersionData		= "version_data";
	public static final String keyJsonBaseUrl			= "base_url";
		
	/*
	 * Files to read from the web to get newly entered data; a system property of the same name,
	 * read at each call, replaces the default
	 */
	public static String fileJsonDataInfoUrl() { return System.getProperty("fileJsonDataInfoUrl", "https://drive.google.com/uc?export=download&id=YOUR_DATA_INFO_FILE_ID"); }
	/**
	 * Remote JSON sources; fileJsonDataInfo and fileJsonData are their local file names.
	 */
	public static String fileJsonDataUrl() { return System.getProperty("fileJsonDataUrl", "https://drive.google.com/uc?export=download&id=YOUR_DATA_FILE_ID"); }
	public static final String fileJsonDataInfo 		= "v3_data_info.json";
	public static final String fileJsonData         	= "v3_data.json";
}
