/*
 * Shows one page of member search results in a grid and lets the user page forward and back or
 * open a member's profile. On the first view creation it reads the page link and a first-page flag
 * from the bundle BaseActivity holds and starts a background download. The download fetches the
 * link with Jsoup using the shared cookies, parseSearch turns each result block into a SearchItem
 * in gridArray, and onPostExecute adds that list to the adapter. Paging and item taps each hand a
 * new bundle to BaseActivity and ask it to show the matching screen.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.JaldeRo.interpals.Adapters.SearchAdapter;
import com.JaldeRo.interpals.Item.SearchItem;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchResultFragment extends Fragment {

    private GridView gridView;
    private SearchAdapter sAdapter;

    private View view;

    /**
     * Given to the adapter at creation; parseSearch later swaps in a fresh list, and the click
     * handler reads from whichever list is current.
     */
    private ArrayList<SearchItem> gridArray = new ArrayList<SearchItem>();

    /**
     * Current page URL, which createLink rewrites; it must end in "&offset=" followed by a number.
     */
    private String cLink;

    private ProgressDialog dialog;

    /**
     * Set after the first onCreateView, so a later view creation for the same fragment skips the
     * saved bundle and the download and builds its adapter from the gridArray already parsed.
     */
    private boolean exists = false;
    private boolean searchFirst;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.searchresult_layout, null);

        gridView = (GridView) view.findViewById(R.id.griViewM);
        sAdapter = new SearchAdapter(getActivity(), R.layout.search,
                gridArray);
        gridView.setAdapter(sAdapter);
        gridView.setVisibility(View.VISIBLE);

        if (!exists) {
            BaseActivity bAct = (BaseActivity)getActivity();
            Bundle data = bAct.getSavedData();

            cLink = data.getString("link");

            // The opening search sets this, and so does previous when it comes back to the first
            // page. Pages reached through next are saved without it, so they show the previous item.
            searchFirst = data.getBoolean("searchFirst", false);

            bAct.clearSave();

            DownloadWebPageTask task = new DownloadWebPageTask();
            task.execute();
        }

        exists = true;

        addListener();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_result, menu);

        if (searchFirst) {
            menu.findItem(R.id.previousResult).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Bundle data = new Bundle();
        switch (item.getItemId()) {
            case R.id.nextResult: {
                data.putString("link", createLink(cLink, true));

                BaseActivity bAct = (BaseActivity)getActivity();
                bAct.saveData(data);
                bAct.selectItem(BaseActivity.sMenu.SearchResult);
                break;
            }
            case R.id.previousResult: {
                data.putString("link", createLink(cLink, false));
                // Back on the first page, previous is hidden again.
                data.putBoolean("searchFirst", data.getString("link").endsWith("&offset=0"));

                BaseActivity bAct = (BaseActivity)getActivity();
                bAct.saveData(data);
                bAct.selectItem(BaseActivity.sMenu.SearchResult);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    void addListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos,
                                    long id) {
                Bundle data = new Bundle();
                // pos indexes gridArray directly, so the grid's order must match the list's; the
                // profile link is the one parseSearch built from the user name.
                data.putString("profileLink", gridArray.get(pos).getLink());
                data.putString("profileName", gridArray.get(pos).getUser());

                BaseActivity bAct = (BaseActivity)getActivity();
                bAct.saveData(data);
                bAct.selectItem(BaseActivity.sMenu.Profile);
            }
        });
    }

    /**
     * Finds the end of the first "offset=20", skips the eight characters of "&offset=" after it
     * and parses the rest as the current offset. For "...offset=20&offset=40", offset is 40;
     * forward gives "...offset=20&offset=60" and backward "...offset=20&offset=20". Anything after
     * the number makes parseInt throw NumberFormatException.
     */
    private String createLink(String link, boolean forward) {
        String newLink;

        int pos = link.indexOf("offset=20") + 9;
        int offset = Integer.parseInt(link.substring(pos + 8));

        if (forward) {
            newLink = link.substring(0, pos) + "&offset=" + (offset + 20);
        }
        else {
            newLink = link.substring(0, pos) + "&offset=" + (offset - 20);
        }

        return newLink;
    }

    //Parsing data
    private void parseSearch(Document document) {
        // Items are appended one at a time, so if an index or null error escapes this method, the
        // list keeps the results parsed before it and onPostExecute still shows them.
        gridArray = new ArrayList<SearchItem>();

        try {
            // Parse the values
            Elements people = document.select(".sResCont");

            for (Element person : people)
            {
                Elements mainPortion = person.select(".sResMain");

                if (mainPortion.size() > 0) {
                    SearchItem item = new SearchItem();

                    Elements thumb = person.select(".sResThumb img");
                    Elements online = person.select(".sResLastOnline");
                    Elements joined = person.select(".sResJoined");

                    // These lookups assume a fixed layout in each block: city and country are the
                    // second and third links of the main part, the flag is its second image and
                    // the user ID comes from the fourth .sResLinks link. A block with fewer
                    // matches throws IndexOutOfBoundsException.
                    Elements username = mainPortion.select("b a");
                    Elements countryFlag = mainPortion.select("img");
                    Elements countryCity = mainPortion.select("a");
                    Elements snippet = mainPortion.select(".sResTxtField");
                    Elements links = person.select(".sResLinks a");

                    // ownText is the text directly inside the main element, outside its child
                    // tags; dropping commas and trimming leaves the age.
                    Element mainElement = mainPortion.first();

                    //set users name
                    item.setUser(username.text());

                    //set if male or female
                    item.setSex(username.hasClass("male"));

                    //set age
                    item.setAge(mainElement.ownText().replaceAll
                            ("," , "").trim());

                    //is online, if online
                    item.setOnline(!online.hasClass("offline-now"));

                    //get last online
                    item.setLastOnline(online.text());

                    //time joined
                    item.setJoined(joined.text());

                    //name of city and country
                    item.setCity(countryCity.get(1).text());
                    item.setCountry(countryCity.get(2).text());

                    //text preview
                    String snip = snippet.first().html().replaceAll("\\s*<br>",
                            "\n");
                    // A preview such as "Hello [<a>more</a>]" loses everything from the last "[",
                    // leaving "Hello "; the line above turned each <br> and the whitespace before
                    // it into a newline.
                    if (snip.contains("</a>]")) {
                        snip = snip.substring(0, snip.lastIndexOf("["));
                    }
                    item.setSnippet(snip);

                    //link of display image and flag
                    String link = thumb.attr("src");
                    item.setDisplayImageLink(link);

                    link = countryFlag.get(1).attr("src");
                    item.setCountryImageLink(link);

                    //get uid of user
                    link = links.get(3).attr("href");
                    link = link.substring(link.indexOf("uid=") + 4);
                    item.setUserID(link);

                    //set users link for profile
                    item.setLink("https://www.interpals.net/" + item.getUser());

                    //add to gridArray
                    gridArray.add(item);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    enum SearchStatus {
        USER, AGE, DISPLAYIMAGE, ONLINE, CITY, SEX, COUNTRYIMAGE, COUNTRY, SNIPPET, END
    }

    /**
     * Only the fetch and parse run off the UI thread; AsyncTask runs onPostExecute after
     * doInBackground, so gridArray is complete when it is read.
     */
    private class DownloadWebPageTask extends
            AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(view.getContext());
            dialog.setMessage("Retrieving search results");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {

            // 0 means success and 408 stands for any failure in fetch or parse; onPostExecute
            // ignores the result and shows whatever gridArray holds.
            int responseCode = 0;

            Document document;
            try {
                document = Jsoup.connect(cLink)
                        .cookies(variableBase.cookie).get();
                parseSearch(document);
            } catch (Exception e) {
                responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                e.printStackTrace();
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sAdapter.addAll(gridArray);
            sAdapter.notifyDataSetChanged();

            dialog.dismiss();
        }
    }
}
