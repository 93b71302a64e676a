/*
 * Shows a tour's contact page: a list of contact sections next to a detail card for one person,
 * with photo, name, cell and land-line numbers, email and an HTML bio. onViewCreated reads the
 * builder and model directories from the arguments. It then either reuses the list cached in
 * GotourApp.contacts or requests it through ApiClient with a ContactParser, and onSuccess caches
 * the parsed list and hands it to showContacts. showContacts fills the list and binds its first
 * person; tapping a row calls onContactClick, which binds that person instead. The phone,
 * land-line and email rows keep their raw value in the view tag, and onClick reads it to dial or
 * to start an email.
 */
package com.obsavik.gotour.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.ContactSectionAdapter;
import com.obsavik.gotour.model.ContactSection;
import com.obsavik.gotour.model.Person;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.ContactParser;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.UiUtils;

import java.util.List;

/**
 * Use the {@link ContactFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactFragment extends Fragment
        implements View.OnClickListener, ContactSectionAdapter.OnContactClickListener, ApiCallback {

    /**
     * Lists the contact sections; its adapter reports taps back through onContactClick.
     */
    private RecyclerView contactList;
    /**
     * The progress overlay covers the page until data or an error arrives; contentLayout holds the
     * detail card and is revealed by bindContact or onError.
     */
    private FrameLayout progressLayout;
    private LinearLayout contentLayout;

    private ImageView mainImage;
    private TextView nameText;
    /**
     * Shows the cell number, while telephoneText shows the land-line number; each row is hidden
     * through its parent layout when its value is empty.
     */
    private TextView phoneText;
    private TextView telephoneText;
    private TextView emailText;
    private WebView bioWeb;

    /**
     * Read from the arguments in onViewCreated; used to build the contacts request and,
     * capitalized, the text passed along when sending an email.
     */
    private String builderDirectory;
    private String modelDirectory;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both directories in the arguments bundle so they come back with the fragment and are
     * read again in onViewCreated.
     */
    public static ContactFragment newInstance(String builderDirectory, String modelDirectory) {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("builderDirectory", builderDirectory);
        bundle.putString("modelDirectory", modelDirectory);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets the WebView's default font size from the bio_info dimension, run through
     * UiUtils.pxToDp, and makes its background transparent so the page shows behind the bio.
     */
    private void configureWebView(WebView web) {
        int defaultFontSize =
                (int) UiUtils.pxToDp((int) getResources().getDimension(R.dimen.bio_info), getActivity());
        WebSettings webSettings = web.getSettings();
        webSettings.setDefaultFontSize(defaultFontSize);
        web.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A new adapter is built on each call, so a later call replaces the list instead of adding to
     * it.
     */
    private void showContacts(List<ContactSection> data) {
        ContactSectionAdapter sectionAdapter = new ContactSectionAdapter(data, this);
        contactList.setAdapter(sectionAdapter);
        // Shows the first person of the first section; with no such person only the list is
        // revealed.
        if (data.isEmpty() || data.get(0).getPersonList().isEmpty()) {
            progressLayout.setVisibility(View.GONE);
            return;
        }
        Person person = data.get(0).getPersonList().get(0);
        bindContact(person);
    }

    /**
     * Null or empty input returns null, which dialNumber then reports as an invalid number.
     */
    private String sanitizePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }

        // Removes every character in the class, which is - + . ^ : , $ ( ) and ASCII letters, then
        // trims; digits and inner spaces stay, so "+1 (555) 123-4567" becomes "1 555 1234567".
        String trimmed = phone.replaceAll("[\\-\\+\\.\\^:,^[a-zA-Z]+$()]", "").trim();

        return trimmed;
    }

    /**
     * Every contact row is shown or hidden as a whole through its parent layout, and each branch
     * sets visibility both ways, so binding a second person fully replaces the first. Finally the
     * card is revealed and the progress overlay hidden.
     */
    @SuppressLint("SetTextI18n")
    private void bindContact(Person person) {
        // A person without a photo loads nothing, which clears the last person's picture.
        UiUtils.loadImage(mainImage, person.getModelImage() != null ? person.getModelImage().getThumb() : null);
        nameText.setText(person.getDisplayName());

        if (!TextUtils.isEmpty(person.getTelephoneCell())) {
            ((ViewGroup) phoneText.getParent()).setVisibility(View.VISIBLE);
            // The tag, not the shown text, is what onClick dials.
            phoneText.setTag(person.getTelephoneCell());
            phoneText.setText(person.getTelephoneCell());
        } else {
            ViewGroup layout = (ViewGroup) phoneText.getParent();
            layout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(person.getEmailAddress())) {
            String title = person.getEmailAddressDisplayName();
            ((ViewGroup) emailText.getParent()).setVisibility(View.VISIBLE);
            emailText.setTag(person.getEmailAddress());
            // Only the display name is shown, underlined through Html.fromHtml; tapping it uses
            // the address kept in the tag.
            emailText.setText(Html.fromHtml("<U>" + title + "</U>"));
        } else {
            ViewGroup layout = (ViewGroup) emailText.getParent();
            layout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(person.getTelephoneLandLine())) {
            ((ViewGroup) telephoneText.getParent()).setVisibility(View.VISIBLE);
            telephoneText.setTag(person.getTelephoneLandLine());
            telephoneText.setText(person.getTelephoneLandLine());
        } else {
            ViewGroup layout = (ViewGroup) telephoneText.getParent();
            layout.setVisibility(View.GONE);
        }

        // The container holding all three rows is hidden only when cell, email and land line are
        // all empty, so no empty block remains; otherwise it is shown again, because an earlier
        // person may have hidden it.
        if (TextUtils.isEmpty(person.getTelephoneCell())
                && TextUtils.isEmpty(person.getEmailAddress())
                && TextUtils.isEmpty(person.getTelephoneLandLine())) {
            ViewGroup layout = (ViewGroup) phoneText.getParent().getParent();
            layout.setVisibility(View.GONE);
        } else {
            ((ViewGroup) phoneText.getParent().getParent()).setVisibility(View.VISIBLE);
        }
        loadBio(person);
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void loadBio(Person person) {
        // An empty bio clears the WebView, so the previous person's bio does not stay when
        // switching contacts.
        if (!TextUtils.isEmpty(person.getBioHtml())) {
            configureWebView(bioWeb);
            String bioFromServer = person.getBioHtml();
            // The server HTML is wrapped in a contact_bio div and then passed through
            // UiUtils.wrapHtmlContent; the android_asset base URL makes relative references in the
            // page resolve to files in the app's assets.
            String bio = "<div class=\"contact_bio\">" + bioFromServer + "</div>";
            String html = UiUtils.wrapHtmlContent(bio);
            bioWeb.loadDataWithBaseURL("file:///android_asset/", html, "text/html;charset=utf-8", "UTF-8", null);
        } else {
            bioWeb.loadDataWithBaseURL("file:///android_asset/", "", "text/html;charset=utf-8", "UTF-8", null);
        }
    }

    /**
     * An empty number shows a toast instead. ACTION_DIAL opens the dialer with the number filled
     * in but does not place the call; a device with no dialer raises ActivityNotFoundException,
     * which is caught and shown as a toast.
     */
    private void dialNumber(String phNumber) {
        if (TextUtils.isEmpty(phNumber)) {
            UiUtils.showToast(getActivity(), "Invalid dial number");
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phNumber));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                UiUtils.showToast(getActivity(), "Device cannot perform call operation.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Views are looked up here, after inflation in onCreateView; every later method relies on
        // these fields being set.
        contactList = (RecyclerView) v.findViewById(R.id.contact_info_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        contactList.setLayoutManager(layoutManager);

        progressLayout = (FrameLayout) v.findViewById(R.id.progress_bar_layout);
        contentLayout = (LinearLayout) v.findViewById(R.id.contact_holder_layout);

        mainImage = (ImageView) v.findViewById(R.id.contact_main_img);
        nameText = (TextView) v.findViewById(R.id.contact_person_name_tv);
        telephoneText = (TextView) v.findViewById(R.id.telephone_tv);
        phoneText = (TextView) v.findViewById(R.id.phone_tv);
        emailText = (TextView) v.findViewById(R.id.email_tv);
        bioWeb = (WebView) v.findViewById(R.id.contact_person_bio_web);

        phoneText.setOnClickListener(this);
        telephoneText.setOnClickListener(this);
        emailText.setOnClickListener(this);

        // Expects the bundle set by newInstance; an instance made with the bare constructor has no
        // arguments.
        Bundle b = getArguments();
        builderDirectory = b.getString("builderDirectory");
        modelDirectory = b.getString("modelDirectory");

        // The overlay stays up until showContacts, bindContact or onError hides it.
        progressLayout.setVisibility(View.VISIBLE);

        String api = String.format("https://api.homeviews.example/v1.0/"
                + "tours/builders/%s/models/%s/contacts", builderDirectory, modelDirectory);
        DebugLog.logObject("GET CONTACT API");
        // Contacts already cached: show them without calling the API.
        if (GotourApp.contacts == null) {
            ApiClient.sendRequest(getContext(), api, this,
                    new ContactParser(builderDirectory, modelDirectory));
        } else {
            showContacts(GotourApp.contacts);
        }

        // Posted to the view's message queue so that the image is resized after this setup
        // returns.
        v.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.setAspectHeight11by16(mainImage);
            }
        });
    }

    @Override
    public void onContactClick(Person person) {
        // Rebinding the card is enough, because bindContact resets every view it uses.
        bindContact(person);
    }

    @Override
    public void onSuccess(Object response) {
        if (response instanceof List && isAdded()) {
            // The list is cached for later instances of this tour; a response that is not a List,
            // or that comes after the page was closed, is ignored.
            GotourApp.contacts = (List<ContactSection>) response;
            showContacts((List<ContactSection>) response);
        }
    }

    @Override
    public void onError(String error) {
        // The snackbar is anchored on the overlay before the overlay is hidden; the content is
        // then revealed even though nothing was bound, so the page is not left behind the spinner.
        UiUtils.showSnackbar(progressLayout, error);
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // bindContact stores each row's raw value as its tag; a row that was never bound has a
        // null tag.
        String value = (String) view.getTag();
        switch (view.getId()) {
            // Cell and land-line rows fall through to the same dialing code, and the stored number
            // is first stripped by sanitizePhone.
            case R.id.phone_tv:
            case R.id.telephone_tv:
                dialNumber(sanitizePhone(value));
                break;
            case R.id.email_tv: {
                // Builds a title from the two directories, each with its first letter capitalized
                // and a space between them: "oak" and "ridge" give "Oak Ridge", a builder alone
                // gives "Oak " with the trailing space, and a model alone gives "Ridge".
                StringBuilder modelName = new StringBuilder();
                if (!TextUtils.isEmpty(builderDirectory)) {
                    modelName.append(builderDirectory.substring(0, 1).toUpperCase()
                            + builderDirectory.substring(1));
                }

                if (modelName.length() != 0) {
                    modelName.append(" ");
                }

                if (!TextUtils.isEmpty(modelDirectory)) {
                    modelName.append(modelDirectory.substring(0, 1).toUpperCase()
                            + modelDirectory.substring(1));
                }

                // The address from the tag and the built title go to UiUtils.sendEmail along with
                // the activity.
                UiUtils.sendEmail(getActivity(), value,
                        modelName.toString());
            }

            break;
            default:
                break;
        }
    }
}
