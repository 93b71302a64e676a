package com.obsavik.gotour.parser;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.CommunityList;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Flattens builders and their communities into one CommunityList and also stores it in
 * GotourApp.entries.
 */
public class BuilderParser extends ApiResponseHandler {

    private CommunityList parseBuilders(JsonObject response) {
        CommunityList list = new CommunityList();
        JsonObject results = extractResults(response);

        if (results.has("builders")) {
            JsonArray result = results.getAsJsonArray("builders");
            for (int k = 0; k < result.size(); k++) {
                JsonElement list1 = result.get(k);
                JsonObject obj1 = list1.getAsJsonObject();

                // Every community is tagged with the builder's id and name, which fall back to
                // "unknown" and "Unknown Builder" when absent.
                Community c = null;
                String id = "unknown";
                if (  obj1.has("id")) {
                    id = obj1.get("id").getAsString();
                }
                String name = "Unknown Builder";
                if (obj1.has("name")) {
                    name = obj1.get("name").getAsString();
                }

                String builderDir = null;
                if (obj1.has("builder_directory")) {
                    builderDir = obj1.get("builder_directory").getAsString();
                }

                if (obj1.has("communities")) {
                    JsonArray list2 = obj1.getAsJsonArray("communities");
                    for (int k1 = 0; k1 < list2.size(); k1++) {
                        JsonElement list3 = list2.get(k1);
                        JsonObject obj2 = list3.getAsJsonObject();

                        // only communities with an address are listed
                        if (obj2.has("address")) {
                            JsonObject obj3 = obj2.get("address").getAsJsonObject();

                            // The community's own name and id are read without a presence check,
                            // so an addressed community missing either one fails here.
                            c = new Community(id, name,
                                obj2.get("name").getAsString(),
                                obj2.get("id").getAsString());
                            c.setBuilderDirectory(builderDir);
                            c.parseAddress(obj3);
                            // Model tours are parsed only when a models key exists; otherwise the
                            // community keeps whatever Community sets by default.
                            if (obj2.has("models")) {
                                JsonElement list4 = obj2.get("models");
                                JsonArray list5 = list4.getAsJsonArray();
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
    public void parseResponse(JsonObject response, ApiCallback callback) {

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
