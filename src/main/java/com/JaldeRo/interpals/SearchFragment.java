/*
 * Builds a profile search form, fills it from stored preferences, and turns its state into a query
 * URL for the results screen. onCreateView finds every widget, fills the age spinners and calls
 * loadSearch to restore saved values. addListeners runs later from onActivityCreated and wires the
 * collapsible section headers, the country and language pickers and the submit button. Chosen
 * countries and languages are kept as clickable labels in the countries and languages lists, each
 * with its code in the view tag; saveSearch, createLink and the label's remove handler all read
 * those lists. The menu's save item writes the form back to preferences, and submit passes the
 * built link to BaseActivity.
 */
package com.JaldeRo.interpals;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchFragment extends Fragment
{	
	private Spinner ageL, ageU, countryS, languageS, sortS;
	private CheckBox male, female, photo, online;
	private CheckBox continent1, continent2, continent3, continent4, continent5, continent6;
	private CheckBox lookingFor1, lookingFor2, lookingFor3, lookingFor4, lookingFor5, lookingFor6;
	private EditText keywords, username;
	private TextView mainsearchT, locationT, languagesT, lookingForT, advancedT;
	private TableRow mainsearchRow1, mainsearchRow2, locationRow1, locationRow2, languageRow1, languageRow2;
	private TableLayout mainsearchTable2, locationTable2, locationTable3, languageTable3;
	private TableRow lookingForRow1, lookingForRow2, lookingForRow3, lookingForRow4, lookingForRow5, lookingForRow6;
	private TableRow advancedRow1, advancedRow2, advancedRow3;
	private Button submitBtn;
	/**
	 * Labels for the picked countries and languages; each label's tag holds the code that
	 * createLink and saveSearch read. A country tag is a code string, and a language tag is an
	 * index into the language arrays.
	 */
	private ArrayList<TextView> countries, languages;
	/**
	 * Rows that wrap each label, kept in the order the labels were added.
	 */
	private ArrayList<TableRow> countriesTR, languagesTR;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every widget field below is read from this view, so onCreateView must finish before
		// addListeners, loadSearch or createLink touch them.
		View view = inflater.inflate(R.layout.search_layout, null);
		
		//get all elements
		ageL = (Spinner) view.findViewById(R.id.ageLower);
		ageU = (Spinner) view.findViewById(R.id.ageUpper);
		countryS = (Spinner) view.findViewById(R.id.countrySpinner);
		languageS = (Spinner) view.findViewById(R.id.languageSpinner);
		sortS = (Spinner) view.findViewById(R.id.sortSpinner);
		male = (CheckBox) view.findViewById(R.id.sexMaleCB);
		female = (CheckBox) view.findViewById(R.id.sexFemaleCB);
		photo = (CheckBox) view.findViewById(R.id.photoCB);
		online = (CheckBox) view.findViewById(R.id.onlineCB);
		continent1 = (CheckBox) view.findViewById(R.id.continent1CB);
		continent2 = (CheckBox) view.findViewById(R.id.continent2CB);
		continent3 = (CheckBox) view.findViewById(R.id.continent3CB);
		continent4 = (CheckBox) view.findViewById(R.id.continent4CB);
		continent5 = (CheckBox) view.findViewById(R.id.continent5CB);
		continent6 = (CheckBox) view.findViewById(R.id.continent6CB);
		lookingFor1 = (CheckBox) view.findViewById(R.id.lookingFor1CB);
		lookingFor2 = (CheckBox) view.findViewById(R.id.lookingFor2CB);
		lookingFor3 = (CheckBox) view.findViewById(R.id.lookingFor3CB);
		lookingFor4 = (CheckBox) view.findViewById(R.id.lookingFor4CB);
		lookingFor5 = (CheckBox) view.findViewById(R.id.lookingFor5CB);
		lookingFor6 = (CheckBox) view.findViewById(R.id.lookingFor6CB);
		keywords = (EditText) view.findViewById(R.id.keywordsTextBox);
		username = (EditText) view.findViewById(R.id.usernameTextBox);
		
		//get label text view
		mainsearchT = (TextView) view.findViewById(R.id.mainSearchLabel);
		locationT = (TextView) view.findViewById(R.id.locationSearchLabel);
		languagesT = (TextView) view.findViewById(R.id.languageSearchLabel);
		lookingForT = (TextView) view.findViewById(R.id.lookingForSearchLabel);
		advancedT = (TextView) view.findViewById(R.id.advancedSearchLabel);

		//get all hideable container
		mainsearchRow1 = (TableRow) view.findViewById(R.id.mainsearchRow1);
		mainsearchRow2 = (TableRow) view.findViewById(R.id.mainsearchRow2);
		mainsearchTable2 = (TableLayout) view.findViewById(R.id.mainsearchTable2);
		locationRow1 = (TableRow) view.findViewById(R.id.locationRow1);
		locationRow2 = (TableRow) view.findViewById(R.id.locationRow2);
		locationTable2 = (TableLayout) view.findViewById(R.id.locationTable2);
		locationTable3 = (TableLayout) view.findViewById(R.id.locationTable3);
		languageRow1 = (TableRow) view.findViewById(R.id.languageRow1);
		languageRow2 = (TableRow) view.findViewById(R.id.languageRow2);
		languageTable3 = (TableLayout) view.findViewById(R.id.languageTable3);
		lookingForRow1 = (TableRow) view.findViewById(R.id.lookingForRow1);
		lookingForRow2 = (TableRow) view.findViewById(R.id.lookingForRow2);
		lookingForRow3 = (TableRow) view.findViewById(R.id.lookingForRow3);
		lookingForRow4 = (TableRow) view.findViewById(R.id.lookingForRow4);
		lookingForRow5 = (TableRow) view.findViewById(R.id.lookingForRow5);
		lookingForRow6 = (TableRow) view.findViewById(R.id.lookingForRow6);
		advancedRow1 = (TableRow) view.findViewById(R.id.advancedRow1);
		advancedRow2 = (TableRow) view.findViewById(R.id.advancedRow2);
		advancedRow3 = (TableRow) view.findViewById(R.id.advancedRow3);
		
		submitBtn = (Button) view.findViewById(R.id.submitBtn);
		
		//to hide part of the layout
		locationRow2.setVisibility(View.GONE);
		languageRow2.setVisibility(View.GONE);
		
		//additional init
		countries = new ArrayList<TextView>();
		countriesTR = new ArrayList<TableRow>();
		languages = new ArrayList<TextView>();
		languagesTR = new ArrayList<TableRow>();
		
		populateSpinner();
		loadSearch(view);
		
		// Without this the fragment's items from R.menu.search, including the save item, would not
		// be added to the options menu.
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.search, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;
		switch (item.getItemId()) {
		case (R.id.saveSettings):
			saveSearch();
			returnVal = true;
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only after the view and loadSearch have run, so restoring saved
        // countries and languages does not fire the spinner listeners.
        addListeners();
    }

	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	//put all data in spinners
	void populateSpinner()
	{
		//age
		List<String> listAge = new ArrayList<String>();
		// Ages 16 to 110 inclusive give 95 entries, so position 0 is "16" and position 4 is "20".
		for(int x = 16; x <= 110; x++)
			listAge.add(Integer.toString(x));
	
		// One adapter is shared by both age spinners, so both show the same list and getPosition
		// works for either.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listAge);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageL.setAdapter(dataAdapter);
		ageU.setAdapter(dataAdapter);
		
	    //default age range
		int lowerLimit = variableBase.getSharedValuesInteger("searchLowerAge"),
			upperLimit = variableBase.getSharedValuesInteger("searchUpperAge");
		
		// -1 means no stored value; the lower spinner then stays at position 0, which is age 16.
		if(lowerLimit != -1)
			ageL.setSelection(dataAdapter.getPosition(Integer.toString(lowerLimit)));
		
		// A stored upper age of 35 selects position 19, and with no stored value the upper spinner
		// defaults to "28", position 12.
		if(upperLimit != -1)
			ageU.setSelection(dataAdapter.getPosition(Integer.toString(upperLimit)));
		else
			ageU.setSelection(dataAdapter.getPosition("28"));
	}
	public void addListeners()
	{
		//expandable main search box
		mainsearchT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(mainsearchRow1.getVisibility() == View.VISIBLE)
				{
					mainsearchRow1.setVisibility(View.GONE);
					mainsearchRow2.setVisibility(View.GONE);
					mainsearchTable2.setVisibility(View.GONE);
				}
				else
				{
					mainsearchRow1.setVisibility(View.VISIBLE);
					mainsearchRow2.setVisibility(View.VISIBLE);
					mainsearchTable2.setVisibility(View.VISIBLE);
				}
			}
		});
		//expandable location 
		locationT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// locationRow2 is shown here even when no country label exists yet.
				if(locationRow1.getVisibility() == View.VISIBLE)
				{
					locationRow1.setVisibility(View.GONE);
					locationRow2.setVisibility(View.GONE);
					locationTable2.setVisibility(View.GONE);
					locationTable3.setVisibility(View.GONE);
				}
				else
				{
					locationRow1.setVisibility(View.VISIBLE);
					locationRow2.setVisibility(View.VISIBLE);
					locationTable2.setVisibility(View.VISIBLE);
					locationTable3.setVisibility(View.VISIBLE);
				}
			}
		});
		//expandable language
		languagesT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(languageRow1.getVisibility() == View.VISIBLE)
				{
					languageRow1.setVisibility(View.GONE);
					languageRow2.setVisibility(View.GONE);
				}
				else
				{
					languageRow1.setVisibility(View.VISIBLE);
					languageRow2.setVisibility(View.VISIBLE);
				}
			}
		});
		//expandable looking for
		lookingForT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(lookingForRow1.getVisibility() == View.VISIBLE)
				{
					lookingForRow1.setVisibility(View.GONE);
					lookingForRow2.setVisibility(View.GONE);
					lookingForRow3.setVisibility(View.GONE);
					lookingForRow4.setVisibility(View.GONE);
					lookingForRow5.setVisibility(View.GONE);
					lookingForRow6.setVisibility(View.GONE);
				}
				else
				{
					lookingForRow1.setVisibility(View.VISIBLE);
					lookingForRow2.setVisibility(View.VISIBLE);
					lookingForRow3.setVisibility(View.VISIBLE);
					lookingForRow4.setVisibility(View.VISIBLE);
					lookingForRow5.setVisibility(View.VISIBLE);
					lookingForRow6.setVisibility(View.VISIBLE);
				}
			}
		});
		//expandable advanced
		advancedT.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(advancedRow1.getVisibility() == View.VISIBLE)
				{
					advancedRow1.setVisibility(View.GONE);
					advancedRow2.setVisibility(View.GONE);
					advancedRow3.setVisibility(View.GONE);
				}
				else
				{
					advancedRow1.setVisibility(View.VISIBLE);
					advancedRow2.setVisibility(View.VISIBLE);
					advancedRow3.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Each performClick runs the toggle once, so these two sections open in the opposite of
		// their layout visibility.
		lookingForT.performClick();
		advancedT.performClick();
		
		//country selected
		countryS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
			{
				// Position 0 is skipped, so the spinner's first entry acts as a placeholder;
				// createTextView resets the spinner to 0 after adding a label, and this guard
				// makes that reset add nothing.
				if(position != 0)
				{
					if(locationRow2.getVisibility() == View.GONE)
						locationRow2.setVisibility(View.VISIBLE);
					// The tag is the code from country_code_array at the same position as the
					// chosen name, so the two resource arrays must stay parallel to the spinner's
					// entries.
					createTextView(v, countryS.getSelectedItem().toString(), getResources().getStringArray(R.array.country_code_array)[countryS.getSelectedItemPosition()], true);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		//language selected
		languageS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
			{
				if(position != 0)
				{
					if(languageRow2.getVisibility() == View.GONE)
						languageRow2.setVisibility(View.VISIBLE);
					// For languages the tag is the spinner position itself as an Integer;
					// createLink later uses it as the index into languages_code_array.
					createTextView(v, languageS.getSelectedItem().toString(), languageS.getSelectedItemPosition(), false);
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The results screen gets the link and the searchFirst flag through
				// BaseActivity.saveData before selectItem switches to it; getActivity must be a
				// BaseActivity or the cast throws.
				Bundle data = new Bundle();
				data.putString("link", createLink());
				data.putBoolean("searchFirst", true);
				//set next fragment
				BaseActivity bAct = (BaseActivity) getActivity();
				bAct.saveData(data);
				bAct.selectItem(BaseActivity.sMenu.SearchResult);
			}
		});
	}
	
	//support function
	private void createTextView(View v, String text, Object tag, boolean isCountry)
	{
		// span 3 and column 1 put the label in the second column across three cells of the new
		// row.
		TableRow.LayoutParams lparams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		lparams.span = 3;
		lparams.column = 1;

		TextView nextTV = new TextView(v.getContext());
		nextTV.setLayoutParams(lparams);
		nextTV.setText(text);
		nextTV.setTextSize(16);
		nextTV.setTag(tag);
		nextTV.setOnClickListener(new View.OnClickListener()
		{
			// A click removes the label from whichever list holds it and from its row; the emptied
			// row stays in its table and in countriesTR or languagesTR.
			public void onClick(View textV)
			{
				if(countries.indexOf(textV) != -1)
					countries.remove(textV);
				else
					languages.remove(textV);
				
				((TableRow) textV.getParent()).removeView(textV);
			}
		});
		
		//for countries
		if(isCountry == true)
		{
			// Each label gets its own new row, appended below the earlier ones in the table.
			TableRow nextTR = new TableRow(v.getContext());
			nextTR.addView(nextTV);
			locationTable3.addView(nextTR);
			
			countries.add(nextTV);
			countriesTR.add(nextTR);
			
			// Resetting to the placeholder lets the same entry be picked again to add another
			// label.
			countryS.setSelection(0);
		}
		else
		{
			TableRow nextTR = new TableRow(v.getContext());
			nextTR.addView(nextTV);
			languageTable3.addView(nextTR);
			
			languages.add(nextTV);
			languagesTR.add(nextTR);
			
			languageS.setSelection(0);
		}
	}
	
	private void loadSearch(View v)
	{
		// Missing keys are read through the variableBase helpers, so the stored defaults they
		// return decide the initial checkbox states.
		male.setChecked(variableBase.getSharedValuesBoolean("searchMale"));
		female.setChecked(variableBase.getSharedValuesBoolean("searchFemale"));
		photo.setChecked(variableBase.getSharedValuesBoolean("searchPhoto"));
		online.setChecked(variableBase.getSharedValuesBoolean("searchOnline"));
		
		//countries
		Set<String> s = variableBase.getSharedValuesSet("searchCountries");
		String[] sArray;
		String[] sCodeArray;
		
		int x = 0;
		// Only the names set is checked for null; the codes set is then read and used directly.
		if(s != null)
		{
			// Names and codes are read from two separate sets, which keep no common order, so each
			// label's name is taken from the arrays at its code's position.
			sArray = Arrays.copyOf(s.toArray(), s.size(), String[].class);
	
			s = variableBase.getSharedValuesSet("searchCountriesCode");
			sCodeArray = Arrays.copyOf(s.toArray(), s.size(), String[].class);

			// The loop runs over the codes set, so one label is made per stored code.
			for(x = 0; x < s.size(); x++)
			{
				if(locationRow2.getVisibility() == View.GONE)
					locationRow2.setVisibility(View.VISIBLE);

				// The name is found by the code's index in country_code_array and then read from
				// country_array at that index; for example a code at index 10 gives the name at
				// index 10.
				createTextView(v, getResources().getStringArray(R.array.country_array)[Arrays.asList(getResources().getStringArray(R.array.country_code_array)).indexOf(sCodeArray[x])], sCodeArray[x], true);
			}
		}
		
		//continents
		continent1.setChecked(variableBase.getSharedValuesBoolean("searchContinent1"));
		continent2.setChecked(variableBase.getSharedValuesBoolean("searchContinent2"));
		continent3.setChecked(variableBase.getSharedValuesBoolean("searchContinent3"));
		continent4.setChecked(variableBase.getSharedValuesBoolean("searchContinent4"));
		continent5.setChecked(variableBase.getSharedValuesBoolean("searchContinent5"));
		continent6.setChecked(variableBase.getSharedValuesBoolean("searchContinent6"));
		
		//languages
		s = variableBase.getSharedValuesSet("searchLanguages");
		
		if(s != null)
		{
			sArray = Arrays.copyOf(s.toArray(), s.size(), String[].class);

			s = variableBase.getSharedValuesSet("searchLanguagesCode");
			sCodeArray = Arrays.copyOf(s.toArray(), s.size(), String[].class);

			for(x = 0; x < s.size(); x++)
			{
				if(languageRow2.getVisibility() == View.GONE)
					languageRow2.setVisibility(View.VISIBLE);

				// A stored language code is the spinner position as text, so it parses back to an
				// index into language_array and is kept as the tag in String form.
				createTextView(v, getResources().getStringArray(R.array.language_array)[Integer.parseInt(sCodeArray[x])], sCodeArray[x], false);
			}
		}
		
		//looking for
		lookingFor1.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor1"));
		lookingFor2.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor2"));
		lookingFor3.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor3"));
		lookingFor4.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor4"));
		lookingFor5.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor5"));
		lookingFor6.setChecked(variableBase.getSharedValuesBoolean("searchLookingFor6"));
		
		String[] arrayS = getResources().getStringArray(R.array.searchSort_array);
		// Picks the sort entry whose label equals the stored one; setting x to the array length
		// ends the loop at the first match, and with no match the spinner keeps position 0.
		for(x = 0; x < arrayS.length; x++)
			if(arrayS[x].equals(variableBase.getSharedValuesString("searchSortBy")))
			{
				sortS.setSelection(x);
				x = arrayS.length;
			}
		
		keywords.setText(variableBase.getSharedValuesString("searchKeyword"));
		username.setText(variableBase.getSharedValuesString("searchUser"));
	}
	
	private void saveSearch()
	{
		// A new editor is taken from the preferences before any value is put and is committed
		// after the last one.
		variableBase.editor = variableBase.preference.edit();
		
		variableBase.putSharedValuesInteger("searchLowerAge", Integer.parseInt(ageL.getSelectedItem().toString()));
		variableBase.putSharedValuesInteger("searchUpperAge", Integer.parseInt(ageU.getSelectedItem().toString()));
		
		variableBase.putSharedValuesBoolean("searchMale", male.isChecked());
		variableBase.putSharedValuesBoolean("searchFemale", female.isChecked());
		variableBase.putSharedValuesBoolean("searchPhoto", photo.isChecked());
		variableBase.putSharedValuesBoolean("searchOnline", online.isChecked());
		
		//countries
		Set<String> s = new TreeSet<String>();
		int x;
		
		for(x = 0; x < countries.size(); x++)
			s.add(countries.get(x).getText().toString());
		variableBase.putSharedValuesSet("searchCountries", s);
		
		// The same set is cleared and refilled for each key instead of making a new set.
		s.clear();
		for(x = 0; x < countries.size(); x++)
			s.add(countries.get(x).getTag().toString());
		variableBase.putSharedValuesSet("searchCountriesCode", s);

		//Continents
		variableBase.putSharedValuesBoolean("searchContinent1", continent1.isChecked());
		variableBase.putSharedValuesBoolean("searchContinent2", continent2.isChecked());
		variableBase.putSharedValuesBoolean("searchContinent3", continent3.isChecked());
		variableBase.putSharedValuesBoolean("searchContinent4", continent4.isChecked());
		variableBase.putSharedValuesBoolean("searchContinent5", continent5.isChecked());
		variableBase.putSharedValuesBoolean("searchContinent6", continent6.isChecked());
		
		//languages
		s.clear();
		for(x = 0; x < languages.size(); x++)
			s.add(languages.get(x).getText().toString());
		variableBase.putSharedValuesSet("searchLanguages", s);
		
		s.clear();
		for(x = 0; x < languages.size(); x++)
			s.add(languages.get(x).getTag().toString());
		variableBase.putSharedValuesSet("searchLanguagesCode", s);

		//Looking for
		variableBase.putSharedValuesBoolean("searchLookingFor1", lookingFor1.isChecked());
		variableBase.putSharedValuesBoolean("searchLookingFor2", lookingFor2.isChecked());
		variableBase.putSharedValuesBoolean("searchLookingFor3", lookingFor3.isChecked());
		variableBase.putSharedValuesBoolean("searchLookingFor4", lookingFor4.isChecked());
		variableBase.putSharedValuesBoolean("searchLookingFor5", lookingFor5.isChecked());
		variableBase.putSharedValuesBoolean("searchLookingFor6", lookingFor6.isChecked());
		
		// The sort setting is saved as its label text, which loadSearch matches against
		// searchSort_array.
		variableBase.putSharedValuesString("searchSortBy", sortS.getSelectedItem().toString());
		variableBase.putSharedValuesString("searchKeyword", keywords.getText().toString());
		variableBase.putSharedValuesString("searchUser", username.getText().toString());
		
		variableBase.editor.commit();
	}
	
	/**
	 * Builds the search URL from the current form state, one query parameter group at a time, in a
	 * fixed order.
	 */
	private String createLink()
	{
		String link = "http://www.interpals.net/search.php?todo=search";
		
		//sort
		if(sortS.getSelectedItemPosition() == 0)
			link += "&sort=last_login";
		else if(sortS.getSelectedItemPosition() == 1)
			link += "&sort=modified";
		else
			link += "&sort=id";
		
		//age
		int age1 = Integer.parseInt(ageL.getSelectedItem().toString()),
			age2 = Integer.parseInt(ageU.getSelectedItem().toString());
		
		// The smaller age always goes to age1; picking 30 and 25 gives age1=25 and age2=30, and
		// equal ages give both the same value.
		if(age1 < age2)
		{
			link += "&age1=" + age1;
			link += "&age2=" + age2;
		}
		else
		{
			link += "&age1=" + age2;
			link += "&age2=" + age1;
		}

		//gender
		if(male.isChecked() == true && female.isChecked() == true)
		{
			link += "&sex[0]=MALE";
			link += "&sex[1]=FEMALE";
		}
		else if(male.isChecked() == true && female.isChecked() == false)
			link += "&sex[0]=MALE";
		else if(male.isChecked() == false && female.isChecked() == true)
			link += "&sex[0]=FEMALE";
		else
		{
			link += "&sex[0]=MALE";
			link += "&sex[1]=FEMALE";
		}
		
		//with photo checkbox
		if(photo.isChecked() == true)
			link += "&photo=true";
		//currently online checkbox
		if(online.isChecked() == true)
			link += "&online=true";
		
		//continents
		int x = 0;
		if(continent1.isChecked() == true)
		{
			link += "&continents[" + x + "]=AF";
			x++;
		}
		if(continent2.isChecked() == true)
		{
			link += "&continents[" + x + "]=AS";
			x++;
		}
		if(continent3.isChecked() == true)
		{
			link += "&continents[" + x + "]=EU";
			x++;
		}
		if(continent4.isChecked() == true)
		{
			link += "&continents[" + x + "]=NA";
			x++;
		}
		if(continent5.isChecked() == true)
		{
			link += "&continents[" + x + "]=OC";
			x++;
		}
		if(continent6.isChecked() == true)
		{
			link += "&continents[" + x + "]=SA";
			x++;
		}
		
		//countries
		x = 0;
		// This placeholder entry is always added; when countries exist, the loop then adds
		// countries[0] again with the first label's code.
		link += "&countries[0]=---";
		if(countries.size() > 0)
		{
			// Country labels are sent in the order they were added, with the code string from each
			// label's tag.
			for(x = 0; x < countries.size(); x++)
				link += "&countries[" + x + "]=" + countries.get(x).getTag();
		}
		
		//languages
		x = 0;
		if(languages.size() > 0)
		{
			int languageTag;
			for(x = 0; x < languages.size(); x++)
			{
				// The index is the language's spinner position, not its place in the list; a tag
				// of 5 adds languages[5] with the code at index 5 of languages_code_array.
				languageTag = Integer.parseInt(languages.get(x).getTag().toString());
				link += "&languages[" + languageTag + "]=" + getResources().getStringArray(R.array.languages_code_array)[languageTag];
			}
		}
		
		//looking for
		x = 0;
		if(lookingFor1.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_email";
			x++;
		}
		if(lookingFor2.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_snail";
			x++;
		}
		if(lookingFor3.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_langex";
			x++;
		}
		if(lookingFor4.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_friend";
			x++;
		}
		if(lookingFor5.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_flirt";
			x++;
		}
		if(lookingFor6.isChecked() == true)
		{
			link += "&lfor[" + x + "]=lfor_relation";
			x++;
		}
		
		// Empty fields add no parameter; for example "hello world" becomes keywords=hello+world.
		if(keywords.getText().toString().equals("") == false)
		{
			String text = keywords.getText().toString();
			// Spaces become '+'; every other character that a URL can't hold is percent-encoded.
			text = Uri.encode(text, " ").replaceAll(" ", "+");
			link += "&keywords=" + text;
		}
		
		if(username.getText().toString().equals("") == false)
		{
			String text = username.getText().toString();
			text = Uri.encode(text, " ").replaceAll(" ", "+");
			link += "&username=" + text;
		}
		
		// The offset parameter is appended twice, first 20 and then 0, at the end of every link.
		link += "&offset=20&offset=0";
		
		return link;
	}
}
