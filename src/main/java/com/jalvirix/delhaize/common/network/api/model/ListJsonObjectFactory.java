/*
 * Parses a JSON array of user lists into a UserList array, using a shared mapper that ignores
 * unknown properties. Null input gives null, and so does any parse or I/O error, which is printed
 * rather than rethrown. An empty JSON array gives an empty result.
 */
package com.jalvirix.delhaize.common.network.api.model;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.network.api.model.user.UserList;

import java.io.IOException;
import java.util.ArrayList;

public class ListJsonObjectFactory {

    private static final ObjectMapper mapper;

    static {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static UserList[] getAllLists(byte[] data) {

        JsonFactory fac;
        JsonParser parser;

        UserList[] lists = null;
        if (data != null) {
            fac = new JsonFactory();
            ArrayList<UserList> listArray = new ArrayList<UserList>();

            try {
                parser = fac.createParser(data);

                // Steps onto the top-level array start; each following START_OBJECT is one list,
                // and the loop stops at the closing bracket.
                parser.nextToken();
                UserList list;
                while (parser.nextValue() == JsonToken.START_OBJECT) {
                    list = mapper.readValue(parser, UserList.class);
                    listArray.add(list);
                }

                // The array is built only after the whole input is read, so a failure partway
                // through returns null instead of the lists read so far.
                lists = listArray.toArray(new UserList[listArray.size()]);

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return lists;
    }

}
