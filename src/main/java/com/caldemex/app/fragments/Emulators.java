/*
 * Shows a spinner of systems and, for the chosen system, a list of emulators from the romcatalog
 * API; tapping an emulator opens its URL. onCreateView wires the listeners and starts the
 * asynchronous system fetch, whose reply fills systems and gives the spinner its adapter, which in
 * turn triggers onItemSelected. Choosing a real system calls getEmulators, which downloads every
 * emulator, keeps those whose system matches, and replaces emulatorsArrayList, the list read by
 * both the adapter and the click handler. Both replies touch views only while the fragment is
 * attached.
 */
package com.caldemex.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.caldemex.app.R;
import com.caldemex.app.Utils;
import com.caldemex.app.adapter.EmulatorAdapter;
import com.caldemex.app.adapter.EmulatorDropDownAdapter;
import com.caldemex.app.model.Emulator;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Emulators extends SherlockFragment {

	EmulatorDropDownAdapter emulatorDropDownAdapter;

	public String system;

	Spinner spnSystem;

	ListView listView;

	ArrayList<String> systems;

	/**
	 * Each reply replaces this list, so the click handler reads positions from the latest list.
	 */
	ArrayList<Emulator> emulatorsArrayList = new ArrayList<>();

	public SherlockFragmentActivity getSherlockActivity() {

		return super.getSherlockActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the start and stop of this page to the analytics tracker through the host
		// activity.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.emulators, container, false);

		spnSystem = (Spinner) view.findViewById(R.id.spnSystem);

		listView = (ListView) view.findViewById(R.id.toplist);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				// The placeholder row built when nothing matches has a null id, so tapping it does
				// nothing.
				if (emulatorsArrayList.get(position).id != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(emulatorsArrayList.get(position).url));

					startActivity(i);
				}
			}

		});

		spnSystem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {

				// systems stays null until the first reply arrives.
				if (systems != null) {
					String system = systems.get(position);

					// The leading prompt entry contains "...", so choosing it clears the list
					// instead of fetching.
					if (system.contains("...")) {
						// placeholder entry selected: clear the list
						listView.setAdapter(null);
					} else {
						getEmulators(system);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Re-selects the current position so the spinner keeps its choice.
				spnSystem.setSelection(spnSystem.getSelectedItemPosition());
			}
		});

		getEmulatorNames();

		// systems may still be null here because the request is asynchronous; the spinner only
		// gets the adapter built in onSuccess.
		emulatorDropDownAdapter = new EmulatorDropDownAdapter(getActivity(),
				systems);

		return view;
	}

	private void getEmulatorNames() {

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(Utils.getApiBase("romcatalog") + "/emulators/systems.php?key=YOUR_API_KEY&format=xml",
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Drops any emulator list from an earlier selection.
				emulatorsArrayList = new ArrayList<Emulator>();

				Document doc = Jsoup.parse(response);
				Elements emulators = doc.getElementsByTag("emulator");

				systems = new ArrayList<String>();

				// The prompt takes position 0, so spinner positions match indices in systems.
				systems.add("Choose a System...");

				for (Element emulator : emulators) {

					String system = emulator.getElementsByTag("system").text();

					systems.add(system);

				}

				// If the fragment is detached, the reply is dropped instead of touching the views.
				if (getActivity() != null) {

					emulatorDropDownAdapter = new EmulatorDropDownAdapter(
							getActivity(), systems);

					spnSystem.setAdapter(emulatorDropDownAdapter);
				}
			}
		});
	}

	private void getEmulators(final String sys) {

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(Utils.getApiBase("romcatalog") + "/emulators/android.php?key=YOUR_API_KEY&format=xml",
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Zero counts are written in decimal form before parsing, e.g. <score>0</score>
				// becomes <score>0.0</score>.
				response = response.replaceAll("<score>0</score>", "<score>0.0</score>");
				response = response.replaceAll("<votes>0</votes>", "<votes>0.0</votes>");
				emulatorsArrayList = new ArrayList<Emulator>();

				Document doc = Jsoup.parse(response);
				Elements emulators = doc.getElementsByTag("emulator");

				for (Element emulator : emulators) {

					String id = emulator.getElementsByTag("id").text();
					String name = emulator.getElementsByTag("name").text();
					String system = emulator.getElementsByTag("system").text();
					String votes = emulator.getElementsByTag("votes").text();
					String score = emulator.getElementsByTag("score").text();
					String url = emulator.getElementsByTag("url").text();

					// Exact, case-sensitive match against the spinner text: choosing "X" keeps
					// only emulators whose system tag reads exactly "X".
					if (system.equals(sys)) {
						Emulator r = new Emulator(id, name, system, votes,
								score, url);

						emulatorsArrayList.add(r);
					}
				}

				if (getActivity() != null) {
					listView.setAdapter(new EmulatorAdapter(getActivity(),
							emulatorsArrayList));
					// With no match, a single row with a null id and the text "No emulators found"
					// is added, and the adapter is set again so the list shows it.
					if (emulatorsArrayList.size() == 0) {
						emulatorsArrayList.add(new Emulator(null,
								"No emulators found", null, null, null, ""));

						listView.setAdapter(new EmulatorAdapter(getActivity(),
								emulatorsArrayList));
					}
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);
	}

}
