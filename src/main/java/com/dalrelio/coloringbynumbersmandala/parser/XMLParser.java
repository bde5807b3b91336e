/*
 * Builds the picture list and the category list on a background thread and hands both to an
 * ImageModelListGetter when done. doInBackground first reads picture data from a web request,
 * falling back to a copy cached in private storage. It then reads category tags from an asset,
 * falling back to a private copy in the same way. Each reader rewrites its private copy after
 * parsing, so a later run has something to fall back on. Both readers fill instance fields and
 * share the isTag flag, so they must run one after the other; saved preferences decide which
 * pictures start unlocked.
 */
package com.dalrelio.coloringbynumbersmandala.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersmandala.model.CategoryTab;
import com.dalrelio.coloringbynumbersmandala.model.ImageModelCustom;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Takes no input, reports no progress and returns nothing; results travel through the list fields
 * that onPostExecute reads.
 */
public class XMLParser extends AsyncTask<Void, Void, Void> {

    private static final String TAG = XMLParser.class.getSimpleName();
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ImageModelListGetter imageModelListGetter;
    /**
     * True between the start and end of a tag element, so only text inside one counts as tag text;
     * both readers set it and clear it at each tag end tag.
     */
    private boolean isTag = false;

    private ArrayList<String> tags;
    /**
     * Filled by readXMLData with the parsed pictures first, then the 34 built-in offline pictures.
     */
    private ArrayList<ImageModel> imageModels = new ArrayList<>();
    /**
     * The picture being built while parsing; attributes and tags go to the most recently started
     * picture until its end tag adds it to imageModels.
     */
    private ImageModelCustom imageModel;
    private CategoryTab categoryTab;
    /**
     * Replaced by a fresh list whenever a tags element starts in my_tags.xml.
     */
    private ArrayList<CategoryTab> categoryTabs = new ArrayList<>();

    private static final int API_CONNECTION_TIME_OUT = 5000;

    public XMLParser(Context context, ImageModelListGetter imageModelListGetter) {
        this.context = context;
        this.imageModelListGetter = imageModelListGetter;

        preferenceInit();
    }

    /**
     * prefs is read later in readXMLData for first-run unlocking, rewarded flags and timers.
     */
    private void preferenceInit(){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        readXMLData();

        readXMLTags();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Nothing is delivered when the task was cancelled or no getter was given.
        if (imageModelListGetter != null && !this.isCancelled()) {
            imageModelListGetter.getImageModels(imageModels, categoryTabs);
        }
    }

    /**
     * loadXMLFromAssets
     * Opens folderPath/fileName from the assets, falling back to the private file fileName.
     * @return the XML xmlPullParser
     */
    private XmlPullParser loadXMLFromAssets(String folderPath, String fileName) throws XmlPullParserException {
        Log.d(TAG, "loadXMLFromAssets: [folder, path]");
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();

        //is from assets
        InputStream is = null;
        // Any failure opening the asset, a missing file included, switches to the copy that
        // writeXmlTags saved in private storage under the same file name.
        try {
            is = context.getAssets().open(folderPath + "/" + fileName);
        } catch (IOException ioException) {
            try {
                is = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A null encoding lets the parser detect it from the document itself.
        xmlPullParser.setInput(is, null);

        return xmlPullParser;
    }

    /**
     * Returns null only when both the web request and the cached file fail.
     */
    private XmlPullParser loadXmlFromOnline(String fileNameOfflineOnPhone, String link) throws XmlPullParserException {
        Log.d(TAG, "loadXmlFromOnline: ");
        XmlPullParser xmlPullParser;
        InputStream is;
        String API_URL_DATA = "http://data.example/coloring-by-numbers-mandala-data/";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        xmlPullParser = factory.newPullParser();
        //is from online
        is = httpUrlConnect(API_URL_DATA, link);

        if (is == null) {
            Log.d(TAG, "is == null");
            try {
                is = context.openFileInput(fileNameOfflineOnPhone);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (is != null) {
            Log.d(TAG, "is != null");
            xmlPullParser.setInput(is, null);
        } else {
            return null;
        }
        return xmlPullParser;
    }

    /**
     * httpUrlConnect
     * Sends a GET request to url + params.
     * @return the response stream, or null if the request failed
     */
    private static InputStream httpUrlConnect(String url, String params) {
        Log.d(TAG, "httpUrlConnect: ");
        HttpURLConnection urlConnection;
        try {
            // The URL is plain concatenation, so params must be the path and query relative to
            // url, for example "api.php?r=data_open".
            URL urlApi = new URL(url + params);
            urlConnection = (HttpURLConnection) urlApi.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(2000);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            return urlConnection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    private void readXMLTags() {

        // The device's language code is compared with the attribute names of each tag element,
        // which are language codes.
        String locale = Locale.getDefault().getLanguage();
        ArrayList<CategoryTab.Language> languages = null;
        try {
            XmlPullParser xmlPullParser;
            xmlPullParser = loadXMLFromAssets("xml_data","my_tags.xml");
            if (xmlPullParser != null) {
                while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xmlPullParser.getEventType()) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            switch (xmlPullParser.getName()){
                                case "tags":
                                    // A new tags element discards any tabs gathered before it.
                                    categoryTabs = new ArrayList<>();
                                    break;
                                case "tag":
                                    categoryTab = new CategoryTab();
                                    languages = new ArrayList<>();
                                    isTag = true;

                                    // Every attribute becomes a language entry. For attributes
                                    // en="Animals" fr="Animaux" on a French device, en does not
                                    // match and no title is set yet, so the title becomes
                                    // attribute 0, "Animals". Then fr matches and overwrites it
                                    // with "Animaux".
                                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++){

                                        languages.add(categoryTab.newLanguage(
                                                xmlPullParser.getAttributeName(i),
                                                xmlPullParser.getAttributeValue(i)));

                                        // new Locale(...).getLanguage() normalises the attribute
                                        // name, so a case difference such as "FR" still matches
                                        // "fr".
                                        if (locale.equals(new Locale(xmlPullParser.getAttributeName(i)).getLanguage())) {
                                            categoryTab.setTitleLocalize(xmlPullParser.getAttributeValue(i));
                                        } else if (categoryTab.getTitleLocalize() == null) {
                                            categoryTab.setTitleLocalize(xmlPullParser.getAttributeValue(0));
                                        }
                                    }
                            }
                            break;
                        case XmlPullParser.TEXT:
                            if (isTag) {
                                // The element's raw text is kept as the base title, separate from
                                // the localised one.
                                categoryTab.setTitle(xmlPullParser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (xmlPullParser.getName()){
                                case "tag":
                                    // The tab is only added at its end tag, once its languages and
                                    // text are complete.
                                    categoryTab.setAllLanguage(languages);
                                    categoryTabs.add(categoryTab);
                                    isTag = false;
                            }

                    }
                    xmlPullParser.next();
                }
            }
            // Rewrites the private fallback copy from what was just parsed.
            writeXmlTags(categoryTabs, "my_tags.xml");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readXMLData() {

        try {
            XmlPullParser xmlPullParser;
            xmlPullParser = loadXmlFromOnline("my_data.xml", "api.php?r=data_open");

            if (xmlPullParser != null) {
                // Limits first-run unlocking to the first two pictures.
                int counter = 2;
                while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xmlPullParser.getEventType()) {
                        case XmlPullParser.START_TAG:
                            switch (xmlPullParser.getName()){
                                case "picture":
                                    imageModel = new ImageModelCustom();
                                    break;
                                case "tag":
                                    isTag = true;
                                    break;
                                case "tags":
                                    tags = new ArrayList<>();
                            }

                            // Attributes of every start tag are checked, but these names only
                            // apply to the current picture.
                            for (int i = 0; i < xmlPullParser.getAttributeCount(); i++){
                                switch (xmlPullParser.getAttributeName(i)){
                                    case "picName":
                                        imageModel.setPicName(xmlPullParser.getAttributeValue(i));
                                        break;
                                    case "pic_mName":
                                        imageModel.setPic_mName(xmlPullParser.getAttributeValue(i));
                                        break;
                                    case "pic_colName":
                                        imageModel.setPic_colName(xmlPullParser.getAttributeValue(i));
                                        break;
                                    case "zoneName":
                                        imageModel.setZoneName(xmlPullParser.getAttributeValue(i));
                                        break;
                                    case "online":
                                        imageModel.setOnline(Boolean.parseBoolean(xmlPullParser.getAttributeValue(i)));
                                        break;
                                    case "available":
                                        // An available picture also gets a two-day timer count,
                                        // and its timer flag follows the parsed value.
                                        boolean available = Boolean.parseBoolean(xmlPullParser.getAttributeValue(i));
                                        if (available){
                                            imageModel.setTimerDaysCount(2);
                                        }
                                        imageModel.setAvailable(available);
                                        imageModel.setTimer(available);
                                        break;
                                }
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if (isTag){
                                // Each text node inside a tag element becomes one entry of the
                                // current picture's tag list.
                                tags.add(xmlPullParser.getText());
                            }
                            break;

                        case XmlPullParser.END_TAG:
                            switch (xmlPullParser.getName()){
                                case "picture":
                                    if (prefs != null){
                                        // first_time_open defaults to true and is only read here.
                                        // The first picture gets a timer count of 2, the second
                                        // gets 1, and once counter reaches 0 the rest keep their
                                        // parsed values.
                                        if (prefs.getBoolean("first_time_open", true)){
                                            if (counter > 0) {
                                                imageModel.setTimerDaysCount(counter);
                                                imageModel.setAvailable(true);
                                                imageModel.setTimer(true);
                                                counter--;
                                            }
                                        }

                                        // The rewarded flag is stored as a string under picName +
                                        // "_rewarded"; a missing key reads as false.
                                        imageModel.setRewarded(Boolean.parseBoolean(prefs.getString(imageModel.getPicName()+"_rewarded", "false")));

                                        // The long stored under picName + "_timer" is divided
                                        // three ways. For 90,000 the values are 1, 0 and 30, and
                                        // the positive sum unlocks the picture. Any stored value
                                        // of at least 1000 gives a positive sum; a missing key
                                        // gives 0.
                                        int days = (int) (prefs.getLong(imageModel.getPicName()+"_timer", 0) / 60000 % 60);
                                        int hours = (int) (prefs.getLong(imageModel.getPicName()+"_timer", 0) / 3600000);
                                        int seconds = (int) (prefs.getLong(imageModel.getPicName()+"_timer", 0) / 1000 % 60);

                                        if (days + hours + seconds > 0){
                                            imageModel.setAvailable(true);
                                            imageModel.setTimer(true);
                                        }
                                    }

                                    // The picture is added even when prefs is null; the unlock
                                    // checks are then skipped.
                                    imageModels.add(imageModel);
                                    break;
                                case "tags":
                                    // The first tag becomes the picture's main tag. Clearing tags
                                    // makes the next picture's tags element start a fresh list.
                                    imageModel.setTags(tags);
                                    imageModel.setTag(tags.get(0));
                                    tags = null;
                                    break;
                                case "tag":
                                    isTag = false;
                                    break;
                            }
                            break;
                    }
                    xmlPullParser.next();
                }
            }
            // The file is written before the offline pictures are appended, so it holds only
            // parsed pictures. When nothing loaded, it holds an empty data element.
            writeXmlData(imageModels, "my_data.xml");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the offline pictures are always present.
        readImageOffline();
    }

    private void readImageOffline(){

        ArrayList<String> tags = new ArrayList<>();
        tags.add("offline");
        // i runs from 0 to 33 inclusive, giving 34 pictures named pic_0.png through pic_33.png
        // with matching _m, _col and zones_pic_ files. All of them share one "offline" tag list.
        for (int i = 0; i <= 33; i++){
            ImageModelCustom imageModel = new ImageModelCustom();

            imageModel.setPicName("pic_" + i +".png");
            imageModel.setPic_mName("pic_" + i +"_m.png");
            imageModel.setPic_colName("pic_" + i +"_col.png");
            imageModel.setZoneName("zones_pic_"+ i + ".xml");

            imageModel.setOnline(false);
            imageModel.setTags(tags);
            imageModel.setTag("offline");
            imageModel.setAvailable(true);

            imageModels.add(imageModel);
        }
    }

    /**
     * Writes the layout readXMLData reads. Timer counts and rewarded flags are left out and are
     * rebuilt from the available attribute and preferences on the next read.
     */
    private void writeXmlData(ArrayList<ImageModel> list, String fileName) throws FileNotFoundException {

        FileOutputStream fileOutputStream = context.openFileOutput(
                fileName, Context.MODE_PRIVATE);
        XmlSerializer serializer = Xml.newSerializer();

        // try-with-resources closes the stream whether or not serialising succeeds. Any failure is
        // rethrown as a RuntimeException, which the readers' catch blocks do not catch.
        try (fileOutputStream) {
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "data");
            for (ImageModel imgMod : list) {
                serializer.startTag("", "picture");

                serializer.attribute("", "picName", imgMod.getPicName());
                serializer.attribute("", "pic_mName", imgMod.getPic_mName());
                serializer.attribute("", "pic_colName", imgMod.getPic_colName());
                serializer.attribute("", "zoneName", imgMod.getZoneName());
                serializer.attribute("", "online", String.valueOf(imgMod.isOnline()));
                serializer.attribute("", "available", String.valueOf(imgMod.isAvailable()));

                serializer.startTag("", "tags");

                for (String tag : imgMod.getTags()) {
                    serializer.startTag("", "tag");
                    serializer.text(tag);
                    serializer.endTag("", "tag");
                }

                serializer.endTag("", "tags");
                serializer.endTag("", "picture");
            }
            serializer.endTag("", "data");
            serializer.endDocument();

            serializer.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors readXMLTags: each tab becomes a tag element whose attributes are its language
     * code/title pairs and whose text is its base title.
     */
    private void writeXmlTags(ArrayList<CategoryTab> list, String fileName) throws FileNotFoundException {

        FileOutputStream fileOutputStream = context.openFileOutput(
                fileName, Context.MODE_PRIVATE);
        XmlSerializer serializer = Xml.newSerializer();

        try (fileOutputStream) {
            serializer.setOutput(fileOutputStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "tags");

            for (CategoryTab cT : list) {

                ArrayList<CategoryTab.Language> lanList = cT.getAllLanguage();

                serializer.startTag("", "tag");
                for (CategoryTab.Language lang : lanList) {
                    // Attributes must be written before the text below, since the serializer only
                    // accepts attributes before element content.
                    serializer.attribute("", lang.getKey(), lang.getValue());
                }
                serializer.text(cT.getTitle());
                serializer.endTag("", "tag");

            }
            serializer.endTag("", "tags");
            serializer.endDocument();

            serializer.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
