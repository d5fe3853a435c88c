/*
 * Lets the user pick an interface language from radio buttons and then confirm or cancel the
 * choice. The host activity must implement LanguagePrefsClickListener, and onAttach enforces this.
 * onCreate seeds the pending selection from the application's current language, and onCreateView
 * builds one item for each language the user model returns. Tapping a radio button only records
 * its ISO code and updates the checks; Apply passes the recorded code to the activity and Cancel
 * tells it to drop the change. The fragment is retained, so the pending selection survives
 * configuration changes.
 */
package com.jalvirix.delhaize.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.Language;
import com.jalvirix.delhaize.common.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LanguagePrefsFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup radioGroup;
    private Button cancelButton;
    private Button applyButton;
    /**
     * Every radio button that has been created, filled by createLanguageItemView and kept so that
     * onLanguageSelected can uncheck all but the chosen one.
     */
    private List<RadioButton> languageButtons;

    private LanguagePrefsClickListener languagePrefsListener; // remember listener from the activity to be alerted
    // about this click
    private String selectedLanguageIsoCode;

    /**
     * Listener that listens to language prefs button clicks
     * 
     */
    public interface LanguagePrefsClickListener {

        /**
         * On language changed.
         * 
         * @param languageIsoCode the iso code of the language
         */
        void onLanguageChanged(String languageIsoCode);

        /**
         * On cancel.
         */
        void onCancelLanguageChanged();
    }

    /**
     * Creates a new Language prefs fragment
     * 
     * @return a new Language prefs fragment
     */
    public static LanguagePrefsFragment newInstance() {
        LanguagePrefsFragment fragment = new LanguagePrefsFragment();
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A retained instance keeps selectedLanguageIsoCode across configuration changes, so the
        // null check below seeds it from the application's language only when no code is held yet.
        setRetainInstance(true);
        if (selectedLanguageIsoCode == null) {
            selectedLanguageIsoCode = ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getLanguageUsed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_language_prefs, null);
        applyButton = (Button) rootView.findViewById(R.id.language_apply_btn);
        cancelButton = (Button) rootView.findViewById(R.id.language_cancel_btn);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.language_radio_group);

        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        ((BaseDelhaizeApplication) getActivity().getApplication()).getFontManager().setFont(rootView);

        initialiseButtons();

        return rootView;
    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails as soon as the fragment attaches, rethrown with a message that names
            // the activity class, rather than failing later on the first click.
            languagePrefsListener = (LanguagePrefsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getSimpleName() + " must implement LanguagePrefsClickListener");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops the retained fragment from holding a detached activity; the
        // Apply and Cancel handlers check for null before calling it.
        languagePrefsListener = null;
        super.onDetach();
    }

    private void initialiseButtons() {
        UserModel userModel = (UserModel) ((BaseDelhaizeApplication) getActivity().getApplicationContext()).getModel(UserModel.class);
        // The model is asked to refresh before it is read, and whatever getRetrievedLanguages
        // returns at this moment is what gets shown. A null array leaves the radio group empty.
        userModel.refreshSupportLanguages();

        Language[] languages = userModel.getRetrievedLanguages();
        if (languages != null) {

            int numLanguages = languages.length;
            languageButtons = new ArrayList<RadioButton>(numLanguages);

            for (int i = 0; i < numLanguages; i++) {
                Language language = languages[i];
                View languageItemView = createLanguageItemView(language);
                radioGroup.addView(languageItemView);
            }
        }
    }

    private View createLanguageItemView(final Language language) {

        View view = View.inflate(getActivity(), R.layout.list_item_language, null);
        TextView title = (TextView) view.findViewById(R.id.language_title);
        // Each inflated copy gets its own generated id instead of sharing the id from the layout.
        title.setId(ViewUtils.generateViewId());
        title.setText(language.getName());

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.language_radiobutton);
        radioButton.setId(ViewUtils.generateViewId());
        // The ISO code is kept in the tag; the shared click listener reads it back to learn which
        // language was tapped.
        radioButton.setTag(language.getIsocode());
        radioButton.setOnClickListener(mRadioLanguagesButtonClickListener);

        // The match ignores case, so a stored code of "FR" still checks the button whose code is
        // "fr".
        if (language.getIsocode().toUpperCase().equals(selectedLanguageIsoCode.toUpperCase())) {

            radioButton.setChecked(true);
        }

        languageButtons.add(radioButton);
        return view;
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();
        if (id == R.id.language_apply_btn) {
            onApplyLanguage();
        } else if (id == R.id.language_cancel_btn) {
            onCancelLanguage();
        }
    }

    private void onCancelLanguage() {

        if (languagePrefsListener != null) {
            languagePrefsListener.onCancelLanguageChanged();
        }
    }

    private void onApplyLanguage() {

        // The pending code is null only if the application reported no language and nothing has
        // been tapped since.
        if (selectedLanguageIsoCode != null) {
            if (languagePrefsListener != null) {
                languagePrefsListener.onLanguageChanged(selectedLanguageIsoCode);
            }
        }
    }

    private View.OnClickListener mRadioLanguagesButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            String languageIsoCode = (String) view.getTag();
            onLanguageSelected(languageIsoCode);
        }
    };

    /**
     * Records the pick without telling the activity; that happens only on Apply. Each button sits
     * inside its own item layout rather than directly in the RadioGroup, so the group does not
     * enforce single selection and the loop below does it by hand.
     */
    private void onLanguageSelected(final String languageIsoCode) {

        // Make note of selected iso code
        selectedLanguageIsoCode = languageIsoCode;
        // Iterate through radio buttons and uncheck all that don't match a tag for the current language iso code
        Iterator<RadioButton> it = languageButtons.iterator();
        while (it.hasNext()) {

            RadioButton radioButton = it.next();
            String isoCodeButton = (String) radioButton.getTag();
            boolean languageSelected = isoCodeButton.equals(languageIsoCode);
            radioButton.setChecked(languageSelected);
        }
    }
}
