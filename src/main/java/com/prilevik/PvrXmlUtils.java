/*
 * Reads an XML file of hidden packages grouped by country into a map from country code to Country.
 * A pull parser skips to the first element, which must be hidden-packages, then for each country
 * element collects the packagename attribute of every item element beneath it. A missing or
 * unreadable file, or a wrong or absent root, yields null, while a parse or read failure returns
 * whatever was collected before it.
 */
package com.prilevik;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PvrXmlUtils {

	public static HashMap<String, Country> parseHiddenPackageConfigFile(String filePacagename) {
		HashMap<String,Country> hiddenPackages = new HashMap<String,Country>();
		File file = new File(filePacagename);
		if (!file.exists()) {
			Log.w("PvrXmlUtils","File " + filePacagename + " do not exists.");
			return null;
		}
		
		if (!file.canRead()) {
			Log.w("PvrXmlUtils","Please make sure you have right access to file "+ filePacagename);
			return null;
		}
		
		String type = null;
		String name = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			int eventType = parser.next();
			// Skips START_DOCUMENT and any leading text, so only the first element is checked as
			// the root.
			while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
			}
			if (eventType != XmlPullParser.START_TAG) {
				Log.w("PvrXmlUtils", " file does not have start tag");
				return null;
			}
			if (!"hidden-packages".equals(parser.getName())) {
			    Log.w("PvrXmlUtils","hidden-package file does not start with 'hidden-packages'");
				return null;
			}

			int outerDepth = parser.getDepth();
			// Ends at the root's own END_TAG, because deeper END_TAGs fail the depth test;
			// elements other than country are stepped through, so a country nested inside them is
			// still read.
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT
					&& (eventType != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
				if (eventType == XmlPullParser.END_TAG
						|| eventType == XmlPullParser.TEXT) {
					continue;
				}
				name = parser.getName();
				if (name.equals("country")) {
					int innerDepth = parser.getDepth();
					String countryCode = parser.getAttributeValue(null,"countryCode");
					ArrayList<String> hiddenAppList = new ArrayList<String>();
					// Every item under the country is collected, at any depth; an item without a
					// packagename attribute adds null.
					while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT
							&& (eventType != XmlPullParser.END_TAG || parser.getDepth() > innerDepth)) {
						if (eventType == XmlPullParser.END_TAG
								|| eventType == XmlPullParser.TEXT) {
							continue;
						}
						type = parser.getName();
						if (type.equals("item")) {
							String packageName = parser.getAttributeValue(null,"packagename");
							hiddenAppList.add(packageName);
						}
					}
					Country country = new Country(countryCode, hiddenAppList);
					// A repeated countryCode replaces the earlier entry, and a missing one gives a
					// null key, which HashMap accepts. Example: one country with countryCode X and
					// items a and b yields {X=Country(X, [a, b])}.
					hiddenPackages.put(countryCode, country);
					  Log.v("PvrXmlUtils","country.countryCode:"+country.getCountryCode());
					  for(int i=0;i<country.getHiddenAppList().size();i++)
					  Log.v("PvrXmlUtils",
					    "country.getHiddenAppList:"+country.getHiddenAppList().get(i));
				}

			}

		} catch (XmlPullParserException e) {
			// On a read error the entries parsed so far are still returned
			Log.w("PvrXmlUtils", "Error reading apps file ", e);
			return hiddenPackages;
		} catch (IOException e) {
			Log.w("PvrXmlUtils", "Error reading apps file ", e);
			return hiddenPackages;
		} catch (Exception e) {
			Log.w("PvrXmlUtils", "Error reading apps file ", e);
			return hiddenPackages;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}

		}
		return hiddenPackages;
	}

}
