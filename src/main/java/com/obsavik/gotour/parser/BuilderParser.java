package com.obsavik.gotour.parser;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.CommunityList;
import com.obsavik.gotour.network.ApiCallback;
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;

/**
 * Flattens builders and their communities into one CommunityList and also stores it in
 * GotourApp.entries.
 */
public class BuilderParser extends ApiResponseHandler {

    private CommunityList parseBuilders(o response) {
        CommunityList list = new CommunityList();
        o results = extractResults(response);

        if (results.a("builders")) {
            i result = results.c("builders");
            for (int k = 0; k < result.a(); k++) {
                l list1 = result.a(k);
                o obj1 = list1.m();

                // Every community is tagged with the builder's id and name, which fall back to
                // "unknown" and "Unknown Builder" when absent.
                Community c = null;
                String id = "unknown";
                if (  obj1.a("id")) {
                    id = obj1.b("id").c();
                }
                String name = "Unknown Builder";
                if (obj1.a("name")) {
                    name = obj1.b("name").c();
                }

                String builderDir = null;
                if (obj1.a("builder_directory")) {
                    builderDir = obj1.b("builder_directory").c();
                }

                if (obj1.a("communities")) {
                    i list2 = obj1.c("communities");
                    for (int k1 = 0; k1 < list2.a(); k1++) {
                        l list3 = list2.a(k1);
                        o obj2 = list3.m();

                        // only communities with an address are listed
                        if (obj2.a("address")) {
                            o obj3 = obj2.b("address").m();

                            // The community's own name and id are read without a presence check,
                            // so an addressed community missing either one fails here.
                            c = new Community(id, name,
                                obj2.b("name").c(),
                                obj2.b("id").c());
                            c.setBuilderDirectory(builderDir);
                            c.parseAddress(obj3);
                            // Model tours are parsed only when a models key exists; otherwise the
                            // community keeps whatever Community sets by default.
                            if (obj2.a("models")) {
                                l list4 = obj2.b("models");
                                i list5 = list4.n();
                                c.parseModelTours(list5);
                            }
                            list.addCommunity(c);
                        }
                    }
                }
            }
        }

        // This global is replaced on every successful parse, even when no builders were found and
        // the list is empty.
        GotourApp.entries = list.getCommunities();
        return list;
    }

    @Override
    public void parseResponse(o response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            CommunityList resultObj = parseBuilders(response);
            callback.onSuccess(resultObj);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
