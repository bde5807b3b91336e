/*
 * Builds the list of colorable pictures and the list of category tabs, then hands both to an
 * ImageModelListGetter. The constructor sets up the default shared preferences and then loads
 * everything synchronously on the calling thread, network request included. Online pictures come
 * from an HTTP request, or from a locally stored file if the request fails. Next come 34 bundled
 * offline pictures, and last the category tabs parsed from an asset XML. The two pull-parser loops
 * share the fields imageModel, tags, isTag and categoryTab, so they rely on elements nesting as
 * picture > tags > tag. Saved preferences decide whether each online picture is unlocked.
 */
package com.dalrelio.coloringbynumbersmandala.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braveren.coloringlib.model.ImageModel;
import com.braveren.coloringlib.model.ImageModelDefault;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParserMainThread {

    /**
     * Online pictures are added first, then the offline ones; the getter receives them in that
     * order.
     */
    private ArrayList<ImageModel> imageModels = new ArrayList<>();
    /**
     * Replaced by a fresh list whenever a "tags" element starts in the tag XML.
     */
    private ArrayList<CategoryTab> categoryTabs = new ArrayList<>();
    /**
     * True only between the start and end of a "tag" element, so TEXT events outside it, such as
     * whitespace between elements, are ignored; both parse loops use it.
     */
    private boolean isTag = false;
    /**
     * Tag list of the picture being parsed: created when "tags" starts, handed to imageModel and
     * set to null when it ends.
     */
    private ArrayList<String> tags;
    /**
     * Picture under construction, created when "picture" starts; attribute and end-tag handling
     * write into whichever instance was created last.
     */
    private ImageModel imageModel;
    private CategoryTab categoryTab;
    private ImageModelListGetter imageModelListGetter;
    private Context context;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * All loading happens inside the constructor, so the getter callback fires before the
     * constructor returns.
     */
    public XMLParserMainThread(Context context, ImageModelListGetter imageModelListGetter) {
        this.context = context;
        this.imageModelListGetter = imageModelListGetter;
        // Must run before readData, because the unlock checks in readXMLData read prefs.
        preferenceInit();
        readData();
    }

    private void preferenceInit() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
    }

    private void readData() {
        readXMLData();
    }

    /**
     * Opens assets/<folderName>/<xmlName>. If opening fails, the stack trace is printed and the
     * parser comes back with no input set; it is never null.
     */
    private XmlPullParser loadXMLFromAssets(String folderName, String xmlName) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        InputStream is = null;

        try {
            is = context.getAssets().open(folderName + "/" + xmlName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (is != null) {
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(is, null);
        }

        return parser;
    }

    /**
     * Returns a parser over the server response, or over the app-private file named xmlName if the
     * request fails, and null only when both sources fail.
     */
    private XmlPullParser loadXmlFromOnline(String xmlName, String url) throws XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        // The url argument is appended to the fixed base, for example base +
        // "api.php?r=data_open".
        InputStream is = httpUrlConnect("https://data.example/coloring-data/", url);

        // fall back to the locally stored copy when the server cannot be reached
        if (is == null) {
            try {
                is = context.openFileInput(xmlName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (is != null) {
            parser.setInput(is, null);
            return parser;
        } else {
            return null;
        }
    }

    /**
     * Any IOException returns null, including a malformed URL, a failed connection and an HTTP
     * error status, since getInputStream throws on 4xx and 5xx responses.
     */
    private static InputStream httpUrlConnect(String httpsURL, String params) {
        try {
            URL url = new URL(httpsURL + params);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // The connection is made here; the caller owns the returned stream.
            return urlConnection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Parses assets/xml_data/my_tags.xml into CategoryTab objects. Each "tag" element's attributes
     * map language codes to titles, and its text becomes the base title. It ends by delivering
     * both lists to the getter, even if parsing failed.
     */
    private void readXMLTags() {
        // Bare language code of the device locale, for example "de".
        String currentLanguage = Locale.getDefault().getLanguage();
        try {
            XmlPullParser parser = loadXMLFromAssets("xml_data", "my_tags.xml");
            ArrayList<CategoryTab.Language> languages = null;

            // loadXMLFromAssets always returns a parser, so this check is always true.
            if (parser != null) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "tags":
                                    // Starting a "tags" element discards any tabs collected so
                                    // far.
                                    categoryTabs = new ArrayList<CategoryTab>();
                                    break;
                                case "tag":
                                    categoryTab = new CategoryTab();
                                    languages = new ArrayList<CategoryTab.Language>();
                                    isTag = true;
                                    // Example with attributes en="Animals" de="Tiere" and device
                                    // language "de": i=0 does not match and the title is still
                                    // null, so it becomes attribute 0 ("Animals"); at i=1 "de"
                                    // matches and the title becomes "Tiere". If no attribute
                                    // matches, the first attribute's value remains. new
                                    // Locale(...).getLanguage() normalizes the code, for example
                                    // to lower case, before comparing.
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        languages.add(categoryTab.newLanguage(parser.getAttributeName(i), parser.getAttributeValue(i)));
                                        if (currentLanguage.equals(new Locale(parser.getAttributeName(i)).getLanguage())) {
                                            categoryTab.setTitleLocalize(parser.getAttributeValue(i));
                                        } else if (categoryTab.getTitleLocalize() == null) {
                                            categoryTab.setTitleLocalize(parser.getAttributeValue(0));
                                        }
                                    }
                                    break;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Only text directly inside a "tag" element sets the title; whitespace
                            // between elements is ignored.
                            if (isTag) {
                                categoryTab.setTitle(parser.getText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                case "tag":
                                    // Attaches the language list built when this tag started, then
                                    // stores the finished tab.
                                    categoryTab.setAllLanguage(languages);
                                    categoryTabs.add(categoryTab);
                                    isTag = false;
                                    break;
                            }
                            break;
                    }
                    parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Called with whatever was gathered, including partial lists after a parse exception.
        if (imageModelListGetter != null) {
            imageModelListGetter.getImageModels(imageModels, categoryTabs);
        }
    }

    /**
     * Order matters: online pictures, then offline, then tags. An exception while parsing keeps
     * the online pictures read so far; the offline ones and the tags follow all the same.
     */
    private void readXMLData() {
        try {
            // Server response first; on failure the locally stored "my_data.xml" is used instead.
            XmlPullParser parser = loadXmlFromOnline("my_data.xml", "api.php?r=data_open");
            // on first launch this many online pictures are unlocked for free
            int countPicture = 2;
            // Null when neither source is reachable; then only the offline pictures and the tags
            // are loaded.
            if (parser != null) {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (parser.getEventType()) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "picture":
                                    imageModel = new ImageModelDefault();
                                    break;
                                case "tags":
                                    tags = new ArrayList<String>();
                                    break;
                                case "tag":
                                    isTag = true;
                                    break;
                            }

                            // Attributes are checked on every start tag, not only "picture", and
                            // recognized names are written into the current imageModel.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {

                                switch (parser.getAttributeName(i)) {
                                    case "picName":
                                        imageModel.setPicName(parser.getAttributeValue(i));
                                        break;
                                    case "pic_mName":
                                        imageModel.setPic_mName(parser.getAttributeValue(i));
                                        break;
                                    case "pic_colName":
                                        imageModel.setPic_colName(parser.getAttributeValue(i));
                                        break;
                                    case "zoneName":
                                        imageModel.setZoneName(parser.getAttributeValue(i));
                                        break;
                                    case "online":
                                        imageModel.setOnline(Boolean.parseBoolean(parser.getAttributeValue(i)));
                                        break;
                                    // available="true" unlocks the picture with a timer and a
                                    // timer day count of 2; any other value clears both flags and
                                    // leaves the day count unchanged.
                                    case "available":
                                        boolean openFree = Boolean.parseBoolean(parser.getAttributeValue(i));
                                        if (openFree) {
                                            imageModel.setTimerDaysCount(2);
                                        }
                                        imageModel.setAvailable(openFree);
                                        imageModel.setTimer(openFree);
                                        break;
                                }

                            }
                            break;
                        case XmlPullParser.TEXT:
                            if (isTag) {
                                // Each "tag" element's text adds one entry to the current
                                // picture's list.
                                tags.add(parser.getText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            switch (parser.getName()) {
                                // Hands the finished list to the picture, then drops the reference
                                // so the next "tags" element starts a new one.
                                case "tags":
                                    imageModel.setTags(tags);
                                    tags = null;
                                    break;
                                case "tag":
                                    isTag = false;
                                    break;
                                // Preference overrides are applied when the picture closes, after
                                // all of its attributes have been read.
                                case "picture":
                                    if (prefs != null) {
                                        // "first_time_open" defaults to true when it was never
                                        // stored, and this class never writes it. On that launch
                                        // the first online picture gets a timer day count of 2 and
                                        // the second gets 1; countPicture then reaches 0, so later
                                        // pictures are unaffected.
                                        if (prefs.getBoolean("first_time_open", true) && countPicture > 0) {
                                            imageModel.setTimerDaysCount(countPicture);
                                            imageModel.setAvailable(true);
                                            imageModel.setTimer(true);
                                            countPicture--;
                                        }
                                        // Reads the string "true"/"false" stored under
                                        // "<picName>_rewarded", the same key form
                                        // RewardedPictureOpen uses; a missing key counts as false.
                                        imageModel.setRewarded(Boolean.parseBoolean(prefs.getString(imageModel.getPicName() + "_rewarded", String.valueOf(false))));

                                        // The "<picName>_timer" value is taken as milliseconds and
                                        // split into parts. For example, 5,430,000 gives hours 1,
                                        // minutes 90 % 60 = 30 and seconds 5430 % 60 = 30.
                                        // Anything below 1000 gives all zeros and counts as no
                                        // running timer.
                                        int hours = (int) (prefs.getLong(imageModel.getPicName() + "_timer", 0) / (60 * 60 * 1000));
                                        int minutes = (int) (prefs.getLong(imageModel.getPicName() + "_timer", 0) / (60 * 1000) % 60);
                                        int seconds = (int) (prefs.getLong(imageModel.getPicName() + "_timer", 0) / 1000 % 60);

                                        // a running timer keeps the picture unlocked
                                        if (hours + minutes + seconds > 0) {
                                            imageModel.setAvailable(true);
                                            imageModel.setTimer(true);
                                        }
                                    }

                                    // Every parsed picture is added, whether unlocked or not.
                                    imageModels.add(imageModel);
                                    break;
                            }
                            break;
                    }
                    parser.next();
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Offline pictures follow the online ones; readXMLTags runs last because it delivers the
        // finished lists.
        readImageOffline();
        readXMLTags();
    }

    /**
     * Adds 34 bundled pictures, numbered 0 through 33 inclusive. Picture 5 uses pic_5.png,
     * pic_5_m.png, pic_5_col.png and zones_pic_5.xml. All of them share one "offline" tag list
     * instance, and all are always available with no timer.
     */
    private void readImageOffline() {

        int lastImageIndex = 33;

        ArrayList<String> tags = new ArrayList<>();
        tags.add("offline");
        ImageModel imageModel;

        for (int i = 0; i <= lastImageIndex; i++) {
            imageModel = new ImageModelDefault();
            imageModel.setPicName("pic_" + i + ".png");
            imageModel.setPic_mName("pic_" + i + "_m" + ".png");
            imageModel.setPic_colName("pic_" + i + "_col" + ".png");
            imageModel.setZoneName("zones_pic_" + i + ".xml");
            imageModel.setOnline(false);
            imageModel.setTags(tags);
            imageModel.setAvailable(true);
            imageModels.add(imageModel);
        }
    }
}
