package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.ParserJson;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * Every key is optional. An absent key leaves that field of the new ObjOnDraw at its default.
     */
    public ObjOnDraw jsonDrawParser(JSONObject jsonDraw) {
        ObjOnDraw firebaseDraw = new ObjOnDraw();
        // A JSONException stops parsing at the failing key. Fields set before it are kept, and the
        // object is still returned, never null.
        try {
            if (jsonDraw.has("drawTool")) {
                firebaseDraw.setDrawTool(jsonDraw.getString("drawTool"));
            }

            if (jsonDraw.has("lineColor")) {
                firebaseDraw.setLineColor(jsonDraw.getString("lineColor"));
            }

            if (jsonDraw.has("lineWidth")) {
                firebaseDraw.setLineWidth(jsonDraw.getString("lineWidth"));
            }

            if (jsonDraw.has("size")) {
                firebaseDraw.setSize(jsonDraw.getString("size"));
            }

            if (jsonDraw.has("firstPoint")) {
                firebaseDraw.setFirstPoint(jsonDraw.getString("firstPoint"));
            }

            if (jsonDraw.has("lastPoint")) {
                firebaseDraw.setLastPoint(jsonDraw.getString("lastPoint"));
            }

            if (jsonDraw.has("path")) {
                JSONArray jsonPath = jsonDraw.getJSONArray("path");
                ArrayList<String> path = new ArrayList<>();
                // Points keep the array's order. An empty array gives an empty, non-null path.
                for (int i = 0; i < jsonPath.length(); i++) {
                    String point = jsonPath.getString(i);
                    path.add(point);
                }
                firebaseDraw.setPath(path);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return firebaseDraw;
    }
}
