/*
 * Checks that PvrXmlUtils.parseHiddenPackageConfigFile turns a hidden-packages XML file into a map
 * from country code to Country, with package names in document order. It must return null for a
 * wrong root element or a missing file, and keep what it read before a parse error.
 */
package com.prilevik;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PvrXmlUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the XML to a new file in the rule's folder and returns its path, since the parser
     * takes a path; the rule deletes the folder after each test.
     */
    private String write(String xml) throws Exception {
        File f = tmp.newFile();
        Files.writeString(f.toPath(), xml);
        return f.getPath();
    }

    @Test
    public void readsCountriesAndItems() throws Exception {
        HashMap<String, Country> map = PvrXmlUtils.parseHiddenPackageConfigFile(write(
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<hidden-packages>\n"
                + "  <country countryCode=\"US\"><item packagename=\"a.b\"/>\n<item packagename=\"c.d\"/></country>\n"
                + "  <country countryCode=\"CN\"><item packagename=\"e.f\"/></country>\n"
                + "</hidden-packages>\n"));
        assertEquals(2, map.size());
        assertEquals("US", map.get("US").getCountryCode());
        assertEquals(Arrays.asList("a.b", "c.d"), map.get("US").getHiddenAppList());
        assertEquals(Arrays.asList("e.f"), map.get("CN").getHiddenAppList());
    }

    @Test
    public void wrongRootOrMissingFileGiveNull() throws Exception {
        // A root other than hidden-packages gives null even though the countries inside are well
        // formed.
        assertNull(PvrXmlUtils.parseHiddenPackageConfigFile(write(
                "<packages><country countryCode=\"US\"><item packagename=\"a.b\"/></country></packages>")));
        assertNull(PvrXmlUtils.parseHiddenPackageConfigFile(new File(tmp.getRoot(), "none.xml").getPath()));
    }

    @Test
    public void brokenXmlKeepsEntriesReadBeforeTheError() throws Exception {
        // The CN item lacks its closing />, so parsing fails inside CN. US, read before the error,
        // is kept and CN is dropped.
        HashMap<String, Country> map = PvrXmlUtils.parseHiddenPackageConfigFile(write(
                "<hidden-packages><country countryCode=\"US\"><item packagename=\"a.b\"/></country>"
                + "<country countryCode=\"CN\"><item packagename=\"e.f\"</country>"));
        assertEquals(1, map.size());
        assertEquals(Arrays.asList("a.b"), map.get("US").getHiddenAppList());
    }
}
