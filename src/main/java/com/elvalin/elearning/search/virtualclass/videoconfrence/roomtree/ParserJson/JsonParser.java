/*
 * Turns one JSON drawing message into an ObjOnDraw: each recognised key that is present is copied
 * as text through the matching setter, and the path array becomes a list of point strings. Absent
 * keys leave their setters uncalled.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.ParserJson;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public ObjOnDraw jsonDrawParser(JSONObject jsonDraw) {
        ObjOnDraw objOnDraw = new ObjOnDraw();
        try {
            if (jsonDraw.has("drawTool")) {
                objOnDraw.setDrawTool(jsonDraw.getString("drawTool"));
            }

            if (jsonDraw.has("lineColor")) {
                objOnDraw.setLineColor(jsonDraw.getString("lineColor"));
            }

            if (jsonDraw.has("lineWidth")) {
                objOnDraw.setLineWidth(jsonDraw.getString("lineWidth"));
            }

            if (jsonDraw.has("size")) {
                objOnDraw.setSize(jsonDraw.getString("size"));
            }

            if (jsonDraw.has("firstPoint")) {
                objOnDraw.setFirstPoint(jsonDraw.getString("firstPoint"));
            }

            if (jsonDraw.has("lastPoint")) {
                objOnDraw.setLastPoint(jsonDraw.getString("lastPoint"));
            }

            // Points are read in array order, so the list keeps the sender's order; an empty array
            // still sets an empty list rather than leaving the path unset.
            if (jsonDraw.has("path")) {
                JSONArray jsonPath = jsonDraw.getJSONArray("path");
                ArrayList<String> path = new ArrayList<>();
                for (int i = 0; i < jsonPath.length(); i++) {
                    String point = jsonPath.getString(i);
                    path.add(point);
                }
                objOnDraw.setPath(path);
            }

        } catch (JSONException e) {
            // A JSONException, such as path not being an array, ends parsing there; setters
            // already called keep their values and the partly filled object is still returned,
            // never null.
            e.printStackTrace();
        }
        return objOnDraw;
    }
}
