/*
 * Flattens a builders response into a CommunityList with one Community per listed community of
 * each builder, and publishes that list through GotourApp.entries. parseResponse checks the
 * status: on 1 it parses and passes the list to onSuccess, and otherwise it passes the extracted
 * message to onError. Each Community carries its builder's id, name and directory, so a builder
 * with three addressed communities yields three entries that share those values.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Community;
import com.obsavik.gotour.model.CommunityList;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BuilderParser extends ApiResponseHandler {

    private CommunityList parseBuilders(JsonObject response) {
        CommunityList list = new CommunityList();
        JsonObject results = extractResults(response);

        if (results.has("builders")) {
            JsonArray builders = results.getAsJsonArray("builders");
            for (int k = 0; k < builders.size(); k++) {
                JsonObject builder = builders.get(k).getAsJsonObject();

                Community c = null;
                // A missing id or name falls back to these placeholders, so the builder's
                // communities are still listed when the builder lacks them.
                String id = "unknown";
                if (  builder.has("id")) {
                    id = builder.get("id").getAsString();
                }
                String name = "Unknown Builder";
                if (builder.has("name")) {
                    name = builder.get("name").getAsString();
                }

                // Stays null when builder_directory is absent, and is still set on each community
                // of the builder.
                String builderDir = null;
                if (builder.has("builder_directory")) {
                    builderDir = builder.get("builder_directory").getAsString();
                }

                if (builder.has("communities")) {
                    JsonArray communities = builder.getAsJsonArray("communities");
                    for (int k1 = 0; k1 < communities.size(); k1++) {
                        JsonObject community = communities.get(k1).getAsJsonObject();

                        // only communities with an address are listed
                        if (community.has("address")) {
                            JsonObject address = community.get("address").getAsJsonObject();

                            // Unlike the builder fields, the community name and id have no
                            // fallback and are read directly.
                            c = new Community(id, name,
                                community.get("name").getAsString(),
                                community.get("id").getAsString());
                            c.setBuilderDirectory(builderDir);
                            c.parseAddress(address);
                            if (community.has("models")) {
                                c.parseModelTours(community.get("models").getAsJsonArray());
                            }
                            list.addCommunity(c);
                        }
                    }
                }
            }
        }

        // Replaces the shared GotourApp.entries on every successful parse, even with an empty list
        // when the response has no builders key.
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
