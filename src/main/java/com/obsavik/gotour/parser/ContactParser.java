/*
 * Parses a contacts response into a list of ContactSection objects, each holding its display name
 * and the Person entries read from its persons array. On status 1, parseResponse walks
 * contacts.sections and calls parsePersons for each section. Contact images are rewritten through
 * ApiUrls with the site and tour ids, which are kept as the handler's title and subtitle. Any
 * other status sends the extracted message to onError.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.ContactSection;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.Person;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.util2.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ContactParser extends ApiResponseHandler {

    /**
     * Private so that a parser cannot be created without the ids that the image URLs need.
     */
    private ContactParser() {  }

    public ContactParser(String siteId, String tourId) {
        setTitle(siteId);
        setSubtitle(tourId);
    }

    private List<Person> parsePersons(JsonArray array) {
        List<Person> persons = new ArrayList<>();
        // A null or empty array yields an empty list rather than null.
        if (array==null || array.size()==0)
            return persons;
        for (JsonElement el : array) {

            JsonObject json = el.getAsJsonObject();
            Person person = new Person();

            // id has no presence check, so every person object is expected to carry one.
            person.setId( json.get("id").getAsInt() );
            if (json.has("firstName") ) {
                person.setFirstName(json.get("firstName").getAsString());
            }
            if (json.has("lastName") ) {
                person.setLastName(json.get("lastName").getAsString());
            }
            if (json.has("jobTitle") ) {
                person.setJobTitle(json.get("jobTitle").getAsString());
            }
            if (json.has("displayName") ) {
                person.setDisplayName(json.get("displayName").getAsString());
            }

            if (json.has("bio") ) {
                JsonObject bio = json.get("bio").getAsJsonObject();
                // When bio is present its html key is expected; the same holds for address and
                // displayName inside email.
                String bioText = bio.get("html").getAsString();
                person.setBioHtml(bioText);
            }

            if (json.has("email") ) {
                JsonObject eobj = json.get("email").getAsJsonObject();
                person.setEmailAddress( eobj.get("address").getAsString() );
                person.setEmailAddressDisplayName(eobj.get("displayName").getAsString());
            }

            if (json.has("telephoneCell") ) {
                String tel = json.get("telephoneCell").getAsString();
                person.setTelephoneCell( tel );
            }
            if (json.has("telephoneLandline") ) {
                String tel = json.get("telephoneLandline").getAsString();
                person.setTelephoneLandLine( tel );
            }

            if (json.has("media") ) {

                JsonObject media = json.get("media").getAsJsonObject();

                if (media.has("image") ) {
                    // Only media.image is read; any other media keys are ignored.
                    ModelImage pImage = new ModelImage(media.get("image").getAsJsonObject());
                    ApiUrls.updateReviewUrls(pImage, getTitle(), getSubtitle());
                    person.setModelImage(pImage);
                }

            }

            persons.add(person);
        }

        return persons;
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            List<ContactSection> sections = new ArrayList<>();

            JsonObject results = extractResults(response);

            // contacts, sections, and each section's displayName and persons are read without
            // presence checks, so a status-1 response is expected to include them.
            JsonObject contacts = results.get("contacts").getAsJsonObject();

            JsonArray sectionArray = contacts.get("sections").getAsJsonArray();

            for (JsonElement jelm : sectionArray) {

                JsonObject section = jelm.getAsJsonObject();

                ContactSection sobj = new ContactSection();
                sobj.setDisplayName( section.get("displayName").getAsString() );
                sobj.setPersonList( parsePersons( section.get("persons").getAsJsonArray() ) );

                // Sections keep the order of the response array.
                sections.add(sobj);
            }

            callback.onSuccess(sections);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }

    }
}
