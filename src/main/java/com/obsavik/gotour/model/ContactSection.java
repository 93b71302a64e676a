/*
 * Groups a list of Person entries under a display name, both filled through setters. The list is
 * null until setPersonList is called, and toString prints both fields.
 */
package com.obsavik.gotour.model;

import java.util.List;

public class ContactSection {

    private String displayName;
    private List<Person> personList;

    public String getDisplayName() {
        return displayName;
    }

    public void setPersonList(List<Person> personList) {
        this.personList = personList;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Person> getPersonList() {
        return personList;
    }

    @Override
    public String toString() {
        return "ContactSection{" +
                "displayName='" + displayName + '\'' +
                ", personList=" + personList +
                '}';
    }
}
