/*
 * Checks, without starting an activity, the rules the app's data code follows: the two catalogue
 * parsers' accept-or-refuse result and decoded fields, the list adapter's sort toggling and search
 * marking, and FileManager's save, lookup and delete of files in the public Downloads folder. Each
 * test makes its own objects; adapter() returns a fresh three-story adapter whose ids make the
 * resulting order easy to read.
 */
package pg.app.sundaysuspensestories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pg.app.commonlib.FileManager;

/**
 * The rules the story jobs rest on: catalogue parsing, sorting and filtering, downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One catalogue entry with all six short keys; title and author are URL-encoded, and the
     * parser turns both %20 and + into spaces.
     */
    private static final String STORY = "{\"I\":7,\"S\":\"Night%20Bus\",\"A\":\"Ann+Lee\",\"F\":\"night_bus\",\"SZ\":1024,\"D\":61}";

    @Test
    public void dataFileParserReadsUrlEncodedCataloguesAndRefusesMissingKeys() {
        DataFileParser parser = new DataFileParser();
        // A catalogue with version_data, base_url and data is accepted; parseJsonString reports
        // success as a boolean and fills the getters.
        assertTrue(parser.parseJsonString("{\"version_data\":4,\"base_url\":\"http://h/\",\"data\":[" + STORY + "]}"));
        assertEquals(4, parser.getDataVersion());
        assertEquals("http://h/", parser.getBaseUrl());
        ListItem story = parser.getData().get(0);
        assertEquals(Integer.valueOf(7), story.mId);
        assertEquals("Night Bus", story.mStoryName);
        assertEquals("Ann Lee", story.mAuthor);
        assertEquals("night_bus", story.mAudioFile);
        assertEquals(Integer.valueOf(1024), story.mFileSizeKB);
        assertEquals(Integer.valueOf(61), story.mAudioDurationSec);
        assertFalse(story.mDownloaded);

        // No base_url: refused.
        assertFalse(new DataFileParser().parseJsonString("{\"version_data\":4,\"data\":[" + STORY + "]}"));
        // An entry missing its D key, with an empty base_url, is refused as a whole.
        assertFalse(new DataFileParser().parseJsonString("{\"version_data\":4,\"base_url\":\"\",\"data\":[" + STORY.replace(",\"D\":61", "") + "]}"));
        // %ZZ is not a valid percent escape, so decoding fails and the call returns false instead
        // of throwing.
        assertFalse(new DataFileParser().parseJsonString("{\"version_data\":4%ZZ}"));
        // A missing file is refused the same way.
        assertFalse(new DataFileParser().parseFile(new File("/no/such/file.json")));
    }

    @Test
    public void dataInfoFileParserNeedsBothVersions() {
        DataInfoFileParser parser = new DataInfoFileParser();
        // The whole object arrives percent-encoded and is decoded before parsing.
        assertTrue(parser.parseJsonString("%7B%22version_data%22%3A5%2C%22version_app%22%3A9%7D"));
        assertEquals(5, parser.getDataVersion());
        assertEquals(9, parser.getAppVersion());

        DataInfoFileParser missing = new DataInfoFileParser();
        assertFalse(missing.parseJsonString("{\"version_data\":5}"));
        // The app version keeps -1 when its key is absent.
        assertEquals(-1, missing.getAppVersion());
        // Null input returns false rather than throwing.
        assertFalse(new DataInfoFileParser().parseJsonString(null));
    }

    private static CustomListAdapter adapter() {
        ArrayList<ListItem> stories = new ArrayList<>();
        // Titles sort Alpha, Beta, Gamma Ann (ids 2, 1, 3) and sizes 100, 200, 300 (ids 2, 3, 1);
        // only story 1's author and story 3's title contain ann.
        stories.add(new ListItem(1, "Beta", "Ann", "b", 300, 30, false));
        stories.add(new ListItem(2, "Alpha", "Cid", "a", 100, 90, false));
        stories.add(new ListItem(3, "Gamma Ann", "Bob", "g", 200, 60, false));
        CustomListAdapter adapter = new CustomListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_row);
        adapter.updateData(stories, "http://h/");
        return adapter;
    }

    private static List<Integer> ids(CustomListAdapter argAdapter) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < argAdapter.getCount(); i++) ids.add(argAdapter.getItem(i).mId);
        return ids;
    }

    @Test
    public void sortToggleFlipsOnTheSameKeyAndStartsAscendingOnANewOne() {
        CustomListAdapter adapter = adapter();
        // true means ascending: the first toggle on a key sorts titles A to Z, giving 2, 1, 3.
        assertTrue(adapter.sortToggle(CustomListAdapter.SortDataBy.STORY));
        assertEquals(List.of(2, 1, 3), ids(adapter));
        // Toggling the same key again reverses the order and returns false.
        assertFalse(adapter.sortToggle(CustomListAdapter.SortDataBy.STORY));
        assertEquals(List.of(3, 1, 2), ids(adapter));
        // A new key starts ascending, whatever the last direction was.
        assertTrue(adapter.sortToggle(CustomListAdapter.SortDataBy.FILE_SIZE));
        assertEquals(List.of(2, 3, 1), ids(adapter));
        // Row 0 is now story 2, so its URL is the base URL, then its file a, then .mp3.
        assertEquals("http://h/a.mp3", adapter.getStoryUrl(0));
    }

    @Test
    public void filterMarksMatchesOnCopiesAndAnEmptyFilterRestoresTheOriginals() {
        CustomListAdapter adapter = adapter();
        // Matching ignores case: ANN hits the author of story 1 and the title Gamma Ann of story
        // 3, and the number of hits is returned.
        assertEquals(2, adapter.filterData("ANN"));
        ListItem byAuthor = adapter.getItem(0);
        assertTrue(byAuthor.mSearchAuthorMatches);
        assertFalse(byAuthor.mSearchStoryMatches);
        ListItem byTitle = adapter.getItem(1);
        assertTrue(byTitle.mSearchStoryMatches);
        // Ann begins at index 6 of Gamma Ann and runs 3 characters.
        assertEquals(6, byTitle.mSearchStoryMatchesStartIndex);
        assertEquals(3, byTitle.mSearchStoryMatchesLength);

        // An empty filter returns 0 and brings back all three stories; index 2 is story 3, marked
        // above yet unmarked now, so the marks were set on copies.
        assertEquals(0, adapter.filterData(""));
        assertEquals(3, adapter.getCount());
        assertFalse(adapter.getItem(2).mSearchStoryMatches);
    }

    @Test
    public void downloadedFilesAreSavedFoundAndDeletedInDownloads() throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "story.mp3");
        // Creates the Downloads folder in case it is absent.
        file.getParentFile().mkdirs();
        assertFalse(FileManager.IsFileDownloaded("story.mp3"));
        assertTrue(FileManager.SaveStringInFile("first", file));
        // A second save replaces the content rather than appending, as the next line reads back.
        assertTrue(FileManager.SaveStringInFile("second", file));
        assertEquals("second", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(FileManager.IsFileDownloaded("story.mp3"));
        // Null content is refused.
        assertFalse(FileManager.SaveStringInFile(null, file));

        assertTrue(FileManager.DeleteFile("story.mp3"));
        assertFalse(FileManager.IsFileDownloaded("story.mp3"));
        // A second delete of the same name returns false.
        assertFalse(FileManager.DeleteFile("story.mp3"));
    }
}
