package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.ContactSection;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.Person;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.util2.ApiUrls;
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;

import java.util.ArrayList;
import java.util.List;

/**
 * The site and tour ids are stored in the inherited title and subtitle slots and are later read
 * back to rewrite person image URLs.
 */
public class ContactParser extends ApiResponseHandler {

    private ContactParser() {  }

    public ContactParser(String siteId, String tourId) {
        setTitle(siteId);
        setSubtitle(tourId);
    }

    /**
     * A null or empty array yields an empty list rather than null.
     */
    private List<Person> parsePersons(i array) {
        List<Person> persons = new ArrayList<>();
        if (array==null || array.a()==0)
            return persons;
        for (l el : array) {

            o json = el.m();
            Person person = new Person();

            // The id is read as an int without a presence check, so a person without an id fails
            // the whole parse.
            person.setId( json.b("id").g() );
            if (json.a("firstName") ) {
                person.setFirstName(json.b("firstName").c());
            }
            if (json.a("lastName") ) {
                person.setLastName(json.b("lastName").c());
            }
            if (json.a("jobTitle") ) {
                person.setJobTitle(json.b("jobTitle").c());
            }
            if (json.a("displayName") ) {
                person.setDisplayName(json.b("displayName").c());
            }

            if (json.a("bio") ) {
                o bio = json.b("bio").m();
                // A bio object without an html key fails here, since only bio itself is checked.
                String bioText = bio.b("html").c();
                person.setBioHtml(bioText);
            }

            if (json.a("email") ) {
                o eobj = json.b("email").m();
                // The email object must carry both address and displayName.
                person.setEmailAddress( eobj.b("address").c() );
                person.setEmailAddressDisplayName(eobj.b("displayName").c());
            }

            if (json.a("telephoneCell") ) {
                String tel = json.b("telephoneCell").c();
                person.setTelephoneCell( tel );
            }
            if (json.a("telephoneLandline") ) {
                String tel = json.b("telephoneLandline").c();
                person.setTelephoneLandLine( tel );
            }

            if (json.a("media") ) {

                o media = json.b("media").m();

                if (media.a("image") ) {
                    ModelImage pImage = new ModelImage(media.b("image").m());
                    // getTitle is the site id and getSubtitle the tour id, in the order the
                    // constructor stored them.
                    ApiUrls.updateReviewUrls(pImage, getTitle(), getSubtitle());
                    person.setModelImage(pImage);
                }

            }

            persons.add(person);
        }

        return persons;
    }

    @Override
    public void parseResponse(o response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            List<ContactSection> sections = new ArrayList<>();

            o results = extractResults(response);

            // contacts, sections, and each section's displayName and persons are all required; a
            // missing one fails the parse.
            l list1 = results.b("contacts");
            o contacts = list1.m();

            list1 = contacts.b("sections");
            i s = list1.n();

            for (l jelm : s) {

                o section = jelm.m();

                ContactSection sobj = new ContactSection();
                sobj.setDisplayName( section.b("displayName").c() );
                sobj.setPersonList( parsePersons( section.b("persons").n() ) );

                sections.add(sobj);
            }

            callback.onSuccess(sections);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }

    }
}
